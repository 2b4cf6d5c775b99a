/*
 * Koin module that wires the payment feature: a Retrofit-built service, singleton use cases and
 * repository, and a view model assembled from seven injected dependencies.
 */
package feature.payment.di

import feature.payment.data.PaymentRepository
import feature.payment.data.PaymentRepositoryImpl
import feature.payment.data.PaymentService
import feature.payment.domain.usecases.CheckPaymentStatusUseCase
import feature.payment.domain.usecases.VerifyGoogleBillingPurchaseUseCase
import feature.payment.ui.PaymentViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit

val paymentModule = module {
    single {
        providePaymentService(get())
    }
    single {
        CheckPaymentStatusUseCase(get())
    }
    single {
        VerifyGoogleBillingPurchaseUseCase(get())
    }
    // Each get() is resolved by the type of its constructor parameter, unlike the singles above,
    // which are shared.
    viewModel {
        PaymentViewModel(get(), get(), get(), get(), get(),get(),get())
    }
    // bind lets requests for PaymentRepository resolve to this same singleton.
    single { PaymentRepositoryImpl(get()) } bind PaymentRepository::class
}

/**
 * Retrofit generates the PaymentService implementation from the interface's annotations.
 */
internal fun providePaymentService(retrofit: Retrofit): PaymentService {
    return retrofit.create(PaymentService::class.java)
}
