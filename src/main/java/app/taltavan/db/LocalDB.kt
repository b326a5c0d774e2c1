/*
 * Room database with one table, country, read through CountryDao.allCountry. That call returns
 * every row and, being suspend, must run in a coroutine.
 */
package app.taltavan.db

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Query
import androidx.room.RoomDatabase
import app.taltavan.data.model.CountryModel

@Dao
interface CountryDao {
    @Query("SELECT * FROM country")
    suspend fun allCountry(): List<CountryModel>
}

/**
 * Version 1 with no exported schema: changing CountryModel's columns means raising the version and
 * supplying a migration.
 */
@Database(entities = [CountryModel::class], version = 1, exportSchema = false)
abstract class LocalDB : RoomDatabase() {
    abstract fun countryDao(): CountryDao

    companion object {
        const val NAME = "local.db"
    }
}
