/*
 * Pairs the non-null Android entry with a nullable Ios value.
 */
package com.synolor.keyalert.model

data class AppVersionRes(
    var android: Android,
    var ios: Ios?
) {
}
