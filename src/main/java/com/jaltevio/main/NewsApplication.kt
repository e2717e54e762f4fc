/*
 * onCreate builds one instance of each shared type and keeps them in a list. instance and get look
 * a type up in that list, and inject walks a target's class chain, filling each @Inject field
 * through that lookup. Screens must therefore call inject only after onCreate, which Android runs
 * before any activity is created.
 */
package com.jaltevio.main

import analytics.AnalyticsRepository
import android.app.Application
import app.analytics.ComscoreLifecycleCallbacks
import app.config.AppConfig
import app.config.ResourceAppConfig
import app.navigation.NavigatorProvider
import billing.BillingStandIn
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import feed.NewsFeed
import javax.inject.Inject
import kotlinx.coroutines.MainScope
import network.NetworkChecker
import prefs.UserPrefManager
import timber.log.Timber

/**
 * Creates the app's single instances once and hands them to the @Inject fields of its screens.
 */
class NewsApplication : Application() {
    /**
     * Order matters: lookup takes the first element assignable to the type, so a field typed Any
     * would receive appConfig.
     */
    private lateinit var instances: List<Any>

    override fun onCreate() {
        super.onCreate()
        val appConfig: AppConfig = ResourceAppConfig(this)
        if (appConfig.isDebugBuild) {
            Timber.plant(Timber.DebugTree())
        }
        instances = listOf(
            appConfig,
            UserPrefManager(this),
            NetworkChecker(this),
            NavigatorProvider.getNavigator(),
            MainScope(),
            NewsFeed(appConfig.feedUrl),
            AnalyticsRepository(),
            BillingStandIn(),
        )
        if (appConfig.isAnalyticsEnabled) {
            Analytics.getConfiguration().addClient(
                PublisherConfiguration.Builder().publisherId(appConfig.trackingId).build()
            )
            Analytics.start(this)
        }
        // Registered even when analytics is off; the flag goes to the callbacks instead.
        registerActivityLifecycleCallbacks(ComscoreLifecycleCallbacks(appConfig.isAnalyticsEnabled))
    }

    inline fun <reified T> get(): T = instance(T::class.java)

    fun <T> instance(type: Class<T>): T = type.cast(instances.first { type.isInstance(it) })

    /**
     * Sets each @Inject field of target, and of its superclasses, to the instance of its type.
     */
    fun inject(target: Any) {
        var type: Class<*>? = target.javaClass
        // The loop ends when superclass returns null past Object, so fields declared in base
        // classes are filled too. isAccessible lets private fields be set.
        while (type != null) {
            type.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }.forEach { field ->
                field.isAccessible = true
                field.set(target, instance(field.type))
            }
            type = type.superclass
        }
    }
}
