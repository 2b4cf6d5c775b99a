/*
 * Holds the fixed list of onboarding pages and gives callers either the full list or a copy
 * filtered by region; the JvmName pins the generated Java class name.
 */
@file:JvmName("OnboardingStepKt")

package com.telmevik.lagomvpn.onboarding.component

import com.telmevik.resources.R

/**
 * Five steps in a fixed order, and only the last sets animateIllustration. The image descriptions
 * are literals rather than string resources, so they are not localized. The filter drops an entry
 * by its position, so a non-RU caller gets four steps (1, 2, 3 and 5). Inserting or reordering
 * entries here changes which step is dropped.
 */
private val defaultOnboardingSteps = listOf(
    OnboardingStep(
        title = R.string.onboarding_step1_title,
        description = R.string.onboarding_step1_subtitle,
        imageRes = R.drawable.onboard_step_1,
        imageDescription = "Логотип Lagom",
    ),
    OnboardingStep(
        title = R.string.onboarding_step2_title,
        description = R.string.onboarding_step2_subtitle,
        imageRes = R.drawable.onboard_step_2,
        imageDescription = "YouTube",
    ),
    OnboardingStep(
        title = R.string.onboarding_step3_title,
        description = R.string.onboarding_step3_subtitle,
        imageRes = R.drawable.onboard_step_3,
        imageDescription = "Семейный VPN",
    ),
    OnboardingStep(
        title = R.string.onboarding_step4_title,
        description = R.string.onboarding_step4_subtitle,
        imageRes = R.drawable.onboard_step_4,
        imageDescription = "Автоматическое переключение",
    ),
    OnboardingStep(
        title = R.string.onboarding_step5_title,
        description = R.string.onboarding_step5_subtitle,
        imageRes = R.drawable.onboard_step_5,
        imageDescription = "Новости",
        animateIllustration = true,
    ),
)

// Outside the RU region the fourth step is left out.
fun getOnboardingSteps(isRuRegion: Boolean) = if (isRuRegion) defaultOnboardingSteps
else defaultOnboardingSteps.filterIndexed { index, onboardingStep -> index != 3 }
