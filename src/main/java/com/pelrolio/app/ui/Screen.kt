/*
 * Lists the four screens AppUiState can name; AUTH is its default.
 */
package com.pelrolio.app.ui

enum class Screen { AUTH, DASHBOARD, APPS, SETTINGS }
