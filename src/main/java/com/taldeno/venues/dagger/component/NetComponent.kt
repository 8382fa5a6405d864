/*
 * Declares a singleton component over NetModule alone, with no provision or inject methods.
 */
package com.taldeno.venues.dagger.component

import com.taldeno.venues.dagger.module.NetModule
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [NetModule::class])
interface NetComponent
