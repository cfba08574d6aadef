package fr.quavivia.kairos.di

import javax.inject.Qualifier

/** Qualificatif du scope de coroutines applicatif. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AppScope
