/*
 * Lets Koin build AboutAppViewModel from its constructor for the about-app screen.
 */
package com.telmevik.lagomvpn.about_app

import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val aboutAppModule = module {
    viewModelOf(::AboutAppViewModel)
}
