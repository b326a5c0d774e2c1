/*
 * Hilt bindings for the whole app: one RxBus, one Room database and one ApiService per process,
 * plus the account id as a String.
 */
package app.taltavan.di

import android.content.Context
import androidx.room.Room
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.service.RetrofitInstance
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Being a singleton is what lets the push service and the screens meet on the same bus.
     */
    @Provides
    @Singleton
    fun provideRxBus() = RxBus()

    @Provides
    @Singleton
    fun provideLocalDB(@ApplicationContext context: Context) =
        Room.databaseBuilder(context, LocalDB::class.java, LocalDB.NAME).build()

    /**
     * A singleton is built once, but the auth token is still read per request inside the client.
     */
    @Provides
    @Singleton
    fun provideApiService(@ApplicationContext context: Context): ApiService =
        RetrofitInstance.getLoginService(context)

    /** The logged-in account's id, as login saved it; read afresh for each screen that injects it. */
    @Provides
    fun provideUserId(@ApplicationContext context: Context): String =
        SharedPref.getString(context, "ACCOUNT_ID") ?: ""
}
