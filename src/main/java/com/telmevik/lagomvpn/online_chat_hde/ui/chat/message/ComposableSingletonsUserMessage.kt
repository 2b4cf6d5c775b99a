/*
 * Holds default composable lambdas for user messages, built once in this object and shared; the
 * text, file and image slots each forward to a matching default renderer.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.runtime.Composable
import com.telmevik.lagomvpn.online_chat_hde.models.FileData

internal object ComposableSingletonsUserMessage {
  val userTextMessageLambda: @Composable
   UserMessageScope.() -> Unit = 
@Composable
      {
      // Passes no explicit argument, unlike the image lambda below, which hands over both the
      // scope and the image.
      UserTextMessageDefault()
    }


  val userFileMessageLambda: @Composable UserMessageScope.(FileData.Text) -> Unit =
      
@Composable
      {
      UserFileMessageDefault(it)
    }


  val userImageMessageLambda: @Composable UserMessageScope.(FileData.Image) -> Unit =
      
@Composable
      {
      UserImageMessageDefault(this, it)
    }

}
