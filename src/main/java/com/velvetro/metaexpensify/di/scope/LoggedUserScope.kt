/*
 * Declares a Dagger scope that is kept at runtime; bindings marked with it get one instance per
 * scoped component.
 */
package com.velvetro.metaexpensify.di.scope

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented

@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class LoggedUserScope
