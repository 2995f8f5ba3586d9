/*
 * Binds CategoryLocalSource to CategoryLocalSourceImpl as a root singleton, so it outlives any
 * per-token CategoryComponent that uses it.
 */
package com.velvetro.metaexpensify.di.module

import com.velvetro.metaexpensify.data.source.CategoryLocalSource
import com.velvetro.metaexpensify.data.source.CategoryLocalSourceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class CategoryLocalSourceModule {
    @Binds
    @Singleton
    abstract fun provideCategoryLocalSource(source: CategoryLocalSourceImpl): CategoryLocalSource
}
