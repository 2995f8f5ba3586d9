/*
 * Binds CategoryRemoteSource to CategoryRemoteSourceImpl in the root graph, giving one shared
 * instance to every category component created for any token.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.CategoryRemoteSource
import com.velvetro.metaexpensify.data.source.CategoryRemoteSourceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class CategoryRemoteSourceModule {
    @Binds
    @Singleton
    abstract fun provideCategoryRemoteSource(source: CategoryRemoteSourceImpl): CategoryRemoteSource
}
