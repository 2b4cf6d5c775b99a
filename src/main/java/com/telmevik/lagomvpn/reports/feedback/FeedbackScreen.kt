/*
 * Shows the feedback bottom sheet from the view model's state and reacts to the view model's
 * events. Text edits and the send action go to the view model, and events come back as a flow
 * collected into state. The Finish event and the user's own dismissal both clear the view model's
 * state before calling onDismissRequest.
 */
package com.telmevik.lagomvpn.reports.feedback

import android.widget.Toast
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.telmevik.lagomvpn.reports.feedback.content.FeedbackModalBottomSheet
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
internal fun FeedbackScreen(
    viewModel: FeedbackViewModel = koinViewModel(),
    onDismissRequest: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val viewState = viewModel.viewState.collectAsState()
    // Starts as null, so the effect below does nothing until the first event arrives.
    val viewEvent = viewModel.events.collectAsState(null)

    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)


    // Keyed on the event value, so the block reruns for a new event; an event equal to the
    // previous one does not trigger it again.
    LaunchedEffect(viewEvent.value) {
        when (val event = viewEvent.value) {
            is FeedbackEvent.ShowError -> {
                event.errorInfo?.let {
                    Toast.makeText(context, context.getString(it.title), Toast.LENGTH_SHORT)
                        .show()
                }
            }

            is FeedbackEvent.Finish -> {
                // Hide the sheet first, then reset the state and dismiss
                scope.launch { sheetState.hide() }.invokeOnCompletion {
                    viewModel.clearState()
                    onDismissRequest()
                }
            }

            null -> {}
        }
    }

    FeedbackModalBottomSheet(viewState.value, sheetState, viewModel::onTextChanged, {
        viewModel.onSendClick(viewState.value.text)
    }) {
        viewModel.clearState()
        onDismissRequest()
    }
}
