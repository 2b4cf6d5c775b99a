/*
 * Holds default composable lambdas for server messages, each built once in this object and shared
 * by all callers; each hands its ServerMessageScope receiver or its file argument to a matching
 * renderer.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.runtime.Composable
import com.telmevik.lagomvpn.online_chat_hde.models.FileData

internal object ComposableSingletonsServerMessage {
  val serverTextMessageLambda: @Composable
   ServerMessageScope.() -> Unit = 
@Composable
      {
      ServerTextMessageDefault(this)
    }


  /**
   * Unlike the text and image lambdas, this passes only the FileData.Text argument and not the
   * scope.
   */
  val serverFileMessageLambda: @Composable ServerMessageScope.(FileData.Text) -> Unit
      = {
      ServerFileMessage(it)
    }


  val serverImageMessageLambda: @Composable ServerMessageScope.(FileData.Image) -> Unit
      = 
@Composable
      {
      ServerImageMessageView(this, it)
    }

}
