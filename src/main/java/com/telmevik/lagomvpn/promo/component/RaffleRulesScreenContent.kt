/*
 * Renders a scrollable screen of raffle rules whose top toolbar hides while the user scrolls
 * toward later content and comes back on upward scrolling, when the list returns to the top or
 * when the scroll-to-top button is tapped. One composable owns the shared state: a visibility flag
 * for the toolbar, its last measured height, and the lazy list state. A nested-scroll connection
 * and a snapshot-flow collector write the flag. The list's animated top padding, the toolbar's
 * slide animation and the floating button's fade all read from that shared state. Rule texts are
 * built once per dates value, with three of its clauses inserted into the text.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.promo.RaffleRulesDates
import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import androidx.compose.material3.MaterialTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors

import kotlinx.coroutines.launch

/**
 * Lays out the rules list with the toolbar drawn over it in one Box, and a floating button that
 * scrolls back to the first item; onBackClick is passed straight to the toolbar, and modifier is
 * applied to the Scaffold with fillMaxSize added after it.
 */
@Composable
fun RaffleRulesScreenContent(
    dates: RaffleRulesDates,
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit,
) {
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Single source of truth for toolbar visibility, written by the nested-scroll connection, the
    // at-top collector and the button click, and read both for the list's top padding and for the
    // toolbar's AnimatedVisibility.
    val topBarVisible = remember { mutableStateOf(true) }
    // Holds 0.dp until the toolbar first reports its size, so the list starts with no top padding
    // and then animates down to the measured height; the last measured value is kept while the
    // toolbar is hidden.
    val topBarHeight = remember { mutableStateOf(0.dp) }
    // Hides the toolbar while scrolling down and shows it again while scrolling up.
    val toolbarScrollConnection = remember {
        object : NestedScrollConnection {
            /**
             * Runs before the list consumes each scroll delta, so the toolbar reacts to the
             * gesture direction even when the list itself cannot move further.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // A negative y delta means content is moving toward later items, so the toolbar
                // hides; a positive delta shows it, and an exact zero leaves the flag as it was.
                if (available.y < 0f) {
                    topBarVisible.value = false
                } else if (available.y > 0f) {
                    topBarVisible.value = true
                }
                // Consumes nothing, so the LazyColumn still receives the whole delta and scrolls
                // normally.
                return Offset.Zero
            }
        }
    }
    // Keyed on dates, so the fifteen sections and their text are rebuilt only when a dates value
    // unequal to the previous one is passed; generalPeriodClause, winnersClause and prizesClause
    // are inserted into the first, tenth and twelfth sections.
    val sections = remember(dates) {
        listOf(
            RaffleRulesSection(
                title = "1. Общие положения",
                body = "Акция проводится в приложении ${dates.generalPeriodClause}.\n" +
                    "Организатор акции: ИП Петров А.А.",
            ),
            RaffleRulesSection(
                title = "2. Участники акции",
                body = "В акции могут участвовать все пользователи приложения старше 18 лет.",
            ),
            RaffleRulesSection(
                title = "3. Как принять участие",
                body = "Для участия в акции необходимо:\n" +
                    "• зайти в приложение;\n" +
                    "• выполнять задания;\n" +
                    "• получать монеты;\n" +
                    "• автоматически получать билеты на розыгрыш призов.",
            ),
            RaffleRulesSection(
                title = "4. Начисление монет",
                body = "Монеты начисляются за выполнение заданий:\n" +
                    "• вход в приложение 7 дней подряд — 1 / 3 / 7 / 15 / 25 / 50 / 100 монет;\n" +
                    "• оформление или продление платной подписки PRO на 30 дней — 500 монет;\n" +
                    "• приглашение друга — 50 монет за каждого друга, но не более чем за 10 друзей;\n" +
                    "• отзыв в Google Play — 100 монет;\n" +
                    "• подписка на Telegram-канал — 50 монет;\n" +
                    "• включение уведомлений — 100 монет.",
            ),
            RaffleRulesSection(
                title = "5. Порядок проверки заданий",
                body = "Монеты за ежедневный вход начисляются сразу.\n" +
                    "Монеты за остальные задания начисляются после проверки выполнения условий акции.",
            ),
            RaffleRulesSection(
                title = "6. Ежедневная серия",
                body = "Если участник пропускает день, серия ежедневных входов начинается заново. " +
                    "Обновление серии происходит ежедневно в 00:00 по московскому времени.",
            ),
            RaffleRulesSection(
                title = "7. Билеты",
                body = "Билеты начисляются автоматически в зависимости от количества монет. " +
                    "Монеты при этом не списываются.\n" +
                    "Начисление билетов:\n" +
                    "• 1 билет на главный приз 100 000 ₽ = 250 монет\n" +
                    "• 1 билет на подписку PRO на 12 месяцев = 100 монет\n" +
                    "• 1 билет на подписку PRO на 1 месяц = 25 монет\n" +
                    "Один участник может участвовать сразу в нескольких категориях призов.",
            ),
            RaffleRulesSection(
                title = "8. Призы",
                body = "Призовой фонд акции:\n" +
                    "• 100 000 ₽ — 1 приз;\n" +
                    "• подписка PRO на 12 месяцев — 10 призов;\n" +
                    "• подписка PRO на 1 месяц — 100 призов;\n" +
                    "• подписка PRO на 2 недели — гарантированный приз.\n" +
                    "Один участник может получить только один приз.",
            ),
            RaffleRulesSection(
                title = "9. Гарантированный приз",
                body = "Гарантированный приз в виде подписки PRO на 2 недели получают участники, которые:\n" +
                    "• накопили 500 монет;\n" +
                    "• не выиграли ни один из других призов акции.\n" +
                    "Гарантированный приз начисляется один раз на одного участника после завершения " +
                    "основного розыгрыша и определения победителей.",
            ),
            RaffleRulesSection(
                title = "10. Определение победителей",
                body = "Победители определяются случайным образом через открытый рандомайзер " +
                    "среди участников, получивших билеты на соответствующий приз.\n" +
                    "Итоги акции подводятся ${dates.winnersClause}",
            ),
            RaffleRulesSection(
                title = "11. Публикация результатов",
                body = "Информация о победителях публикуется на странице розыгрыша.",
            ),
            RaffleRulesSection(
                title = "12. Начисление и выдача призов",
                body = "Призы ${dates.prizesClause}\n" +
                    "Денежный приз перечисляется на карту или банковский счет победителя.\n" +
                    "Для получения приза победитель обязан предоставить:\n" +
                    "• реквизиты для перевода;\n" +
                    "• подтверждение владения аккаунтом победителя.\n" +
                    "Если победитель не предоставляет необходимые данные в течение 1 месяца, приз аннулируется.",
            ),
            RaffleRulesSection(
                title = "13. Ограничения и дисквалификация",
                body = "Организатор вправе исключить участника из акции и аннулировать его участие в случае " +
                    "нарушения правил, включая:\n" +
                    "• регистрацию и использование нескольких аккаунтов;\n" +
                    "• накрутку действий;\n" +
                    "• фейковые приглашения;\n" +
                    "• использование ботов или автоматизированных способов участия;\n" +
                    "• отключение уведомлений после выполнения задания;\n" +
                    "• отмену подписки или иное нарушение условий задания;\n" +
                    "• любые иные недобросовестные действия.",
            ),
            RaffleRulesSection(
                title = "14. Заключительные положения",
                body = "Участие в акции означает согласие участника с настоящими правилами.",
            ),
            RaffleRulesSection(
                title = "15. Поддержка участников",
                body = "По любым вопросам, связанным с проведением акции, участник может обратиться:\n" +
                    "• в техническую поддержку в приложении;\n" +
                    "• в Telegram-бот: @ExampleHelpdesk",
            ),
        )
    }
    // derivedStateOf turns per-pixel scroll changes into a boolean, so the floating button
    // recomposes only when that boolean flips. For example, index 0 at offset 0 gives false, and
    // index 0 at offset 1 gives true.
    val showScrollToTop = remember {
        derivedStateOf {
            listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0
        }
    }
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBarBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // With the toolbar shown, content starts below the toolbar's measured height; with it hidden,
    // content starts just below the status bar, because the Scaffold applies no insets of its own
    // here.
    val topPadding = if (topBarVisible.value) topBarHeight.value else statusBarTop
    // Animates the padding over 200 ms to match the toolbar's slide, so the list moves in step
    // with the bar instead of jumping by the full toolbar height.
    val animatedTopPadding = animateDpAsState(
        targetValue = topPadding,
        animationSpec = tween(durationMillis = 200),
        label = "raffleRulesContentTopPadding",
    )

    // Brings the toolbar back once the list is scrolled to the very top.
    LaunchedEffect(listState) {
        // snapshotFlow emits only when this boolean changes. The collector therefore fires once
        // when the list reaches index 0 at offset 0, however it got there, and also once at start
        // when the list begins at the top.
        snapshotFlow {
            listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0
        }.collect { isAtTop ->
            if (isAtTop) {
                topBarVisible.value = true
            }
        }
    }

    // Zero content insets, and the ignored inner padding, leave all inset handling to this
    // function: the status bar through topPadding, the navigation bar through the list's bottom
    // padding and the button's navigationBarsPadding.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        floatingActionButton = {
            AnimatedVisibility(
                visible = showScrollToTop.value,
                enter = fadeIn(animationSpec = tween(durationMillis = 200), initialAlpha = 0f),
                exit = fadeOut(animationSpec = tween(durationMillis = 200), targetAlpha = 0f),
            ) {
                // Remembered against scope and listState so the click lambda keeps the same
                // identity across recompositions of the button.
                val onScrollToTopClick = remember(scope, listState) {
                    {
                        // Shows the toolbar at once instead of waiting for the at-top collector,
                        // so the bar and the padding animate while the scroll is still running.
                        topBarVisible.value = true
                        // Launched in the composition's scope because animateScrollToItem
                        // suspends; the scroll is cancelled if this content leaves composition.
                        scope.launch { listState.animateScrollToItem(0) }
                        // Makes the lambda return Unit instead of the launched Job, so it matches
                        // the () -> Unit type that onClick expects.
                        Unit
                    }
                }
                // Every elevation is set to 0.dp, so the 40 dp circular button stays flat in all
                // interaction states; it sits above the navigation bar plus spacing06.
                FloatingActionButton(
                    onClick = onScrollToTopClick,
                    modifier = Modifier
                        .navigationBarsPadding()
                        .padding(bottom = AppSpacing.spacing06)
                        .size(40.dp),
                    shape = CircleShape,
                    containerColor = appColors.surface01,
                    contentColor = appColors.textPrimary,
                    elevation = FloatingActionButtonDefaults.elevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp,
                        focusedElevation = 0.dp,
                        hoveredElevation = 0.dp,
                    ),
                ) {
                    Icon(
                        imageVector = Icons.Filled.KeyboardArrowUp,
                        contentDescription = "Вернуться вверх",
                    )
                }
            }
        },
        containerColor = appColors.bgPrimary,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { _ ->
        Box(modifier = Modifier.fillMaxSize()) {
            // The nested-scroll modifier wraps the list, so every drag or fling delta passes
            // through toolbarScrollConnection before the list scrolls.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(toolbarScrollConnection),
                state = listState,
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = animatedTopPadding.value,
                    end = 16.dp,
                    bottom = navBarBottom + 16.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // A fixed header item comes first. Because of it, the section at list position 0
                // is shown at index 1, and firstVisibleItemIndex counts this header.
                item {
                    Text(
                        text = "Официальные правила розыгрыша.",
                        color = appColors.textPrimary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // One lazy item per section, each a title over its body; spacedBy(16.dp) on the
                // list separates sections, while spacing03 separates a title from its body.
                items(sections) { section ->
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 0.dp, vertical = 0.dp)
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
                    ) {
                        Text(
                            text = section.title,
                            color = appColors.textPrimary,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        Text(
                            modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp),
                            text = section.body,
                            color = appColors.textPrimary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }

            // Declared after the LazyColumn in the same Box, so the toolbar draws over the list
            // content. Its enter and exit slide by its own full height (-it) while fading over 200
            // ms.
            AnimatedVisibility(
                visible = topBarVisible.value,
                modifier = Modifier.align(Alignment.TopCenter),
                enter = slideInVertically(animationSpec = tween(durationMillis = 200)) { -it } +
                    fadeIn(animationSpec = tween(durationMillis = 200), initialAlpha = 0f),
                exit = slideOutVertically(animationSpec = tween(durationMillis = 200)) { -it } +
                    fadeOut(animationSpec = tween(durationMillis = 200), targetAlpha = 0f),
            ) {
                // Converts the measured pixel height to dp with the current density, which is why
                // it is keyed on density. For example, 168 px at density 3.0 gives 56.dp, which
                // becomes the list's top padding while the bar is shown.
                val onTopBarSizeChanged = remember(density) {
                    { size: IntSize ->
                        topBarHeight.value = with(density) { size.height.toDp() }
                    }
                }

                // onSizeChanged reports only while the toolbar is composed, so a size change
                // during a hidden period is picked up the next time it appears.
                LagomTitleToolbar(
                    modifier = Modifier.onSizeChanged(onTopBarSizeChanged),
                    title = "Условия розыгрыша",
                    onBackClick = onBackClick,
                )
            }
        }
    }
}

/**
 * Preview with a fixed background colour and sample clause strings, so the screen can be checked
 * without real raffle dates.
 */
@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
private fun RaffleRulesScreenContentPreview() {
    // Wrapped in AppTheme so that appColors, AppSpacing values and MaterialTheme typography
    // resolve as they do in the app.
    AppTheme {
            RaffleRulesScreenContent(
            dates = RaffleRulesDates(
                generalPeriodClause = "и действует в течение года с момента запуска",
                winnersClause = "при 3 или более призах с 12-месячной PRO-подпиской или через год при отсутствии 3 таких призов.",
                prizesClause = "получают команда акции тикетами",
            ),
            onBackClick = {},
        )
    }
}
