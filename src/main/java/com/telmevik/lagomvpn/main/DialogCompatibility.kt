package com.telmevik.lagomvpn.main

import kotlin.reflect.KClass

/**
 * Утилита для проверки совместимости диалоговых состояний.
 *
 * Предотвращает одновременное отображение конфликтующих диалогов
 * (например, RatingSheet не должен отображаться вместе с BillingSheet).
 */
internal object DialogCompatibility {

    /**
     * Карта конфликтующих диалогов.
     * Ключ - новый диалог, значение - множество диалогов, с которыми он НЕ совместим.
     */
    private val blockedByMap: Map<KClass<out DialogState>, Set<KClass<out DialogState>>> = mapOf(
        // Эти диалоги не показываются, если активен RatingSheet
        DialogState.ProAccessSheet::class to setOf(DialogState.RatingSheet::class),
        DialogState.BillingSheet::class to setOf(DialogState.RatingSheet::class),
        DialogState.TrialExpiredBilling::class to setOf(DialogState.RatingSheet::class),
        // DayTrialActivated не показывается, если показывается MonthTrafficSheet
        DialogState.DayTrialActivated::class to setOf(DialogState.MonthTrafficSheet::class),
    )

    /**
     * Проверяет можно ли показать [newState] когда текущим является [currentState].
     *
     * @param newState Диалоговое состояние, которое нужно показать.
     * @param currentState Текущее активное диалоговое состояние.
     * @return `true` если [newState] можно показать, `false` если есть конфликт.
     */
    fun areCompatible(
        newState: DialogState,
        currentState: DialogState,
    ): Boolean {
        // Hidden всегда совместим
        if (currentState is DialogState.Hidden) return true
        // Lookup uses the exact runtime class. Only newState's entry is checked, so blocking is
        // one-way: e.g. RatingSheet may still replace an open BillingSheet.
        val newKey = newState::class
        val currentKey = currentState::class
        // A dialog with no entry gets null here, and `!= true` turns that into compatible.
        return blockedByMap[newKey]?.contains(currentKey) != true
    }

    /**
     * Возвращает множество диалогов, которые конфликтуют с [state].
     */
    fun getBlockedDialogs(state: DialogState): Set<KClass<out DialogState>> {
        // Unlisted dialogs get an empty set, never null.
        return blockedByMap[state::class] ?: emptySet()
    }
}
