/*
 * A closed set of navigation targets, each able to carry a flag for its destination.
 */
package com.telmevik.lagomvpn.profile

sealed interface ProfileAction {
    data class ToLogin(val profileShare: Boolean = false) : ProfileAction
    data class ToMain(val showKeepProBottomSheet: Boolean = false) : ProfileAction
    data object ToSettings : ProfileAction
}
