package com.telmevik.lagomvpn.uikit

/** Closed display variants for payment-recovery entry copy. */
enum class PaymentRenewalEntryPointVariant(val text: String) {
    /**
     * Variants differ only in copy, used as the default text.
     */
    PaymentRenewal(
        text = "Обновите способ оплаты. Сохраните автопродление и доступ к PRO",
    ),
    GracePeriod(
        text = "Оплатите подписку. Сохраните доступ к PRO",
    ),
}
