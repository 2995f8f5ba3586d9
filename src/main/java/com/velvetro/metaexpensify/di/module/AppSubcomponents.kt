/*
 * Registers the child graphs with the component that installs this module, so their factories can
 * be injected from AppComponent and each child can use the parent's singleton bindings.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.di.component.AuthorizationComponent
import com.velvetro.metaexpensify.di.component.CategoryComponent
import com.velvetro.metaexpensify.di.component.CurrencyComponent
import com.velvetro.metaexpensify.di.component.ExpenseReportComponent
import com.velvetro.metaexpensify.di.component.UserComponent
import dagger.Module

@Module(
    subcomponents = [
        AuthorizationComponent::class,
        ExpenseReportComponent::class,
        CategoryComponent::class,
        CurrencyComponent::class,
        UserComponent::class,
    ]
)
class AppSubcomponents
