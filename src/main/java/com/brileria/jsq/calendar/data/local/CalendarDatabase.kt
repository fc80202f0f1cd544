/*
 * Room database that caches the calendar feature's weather, almanac, auspicious-day, fortune,
 * naming, wealth and marriage results in the single file calendar_cache.db. All access goes
 * through calendarDao.
 */
package com.brileria.jsq.calendar.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.brileria.jsq.calendar.data.model.AlmanacData
import com.brileria.jsq.calendar.data.model.AuspiciousPackData
import com.brileria.jsq.calendar.data.model.FortuneCacheData
import com.brileria.jsq.calendar.data.model.MarriageFortuneCacheData
import com.brileria.jsq.calendar.data.model.NamingCacheData
import com.brileria.jsq.calendar.data.model.WealthFortuneCacheData
import com.brileria.jsq.calendar.data.model.WeatherDailyData
import com.brileria.jsq.calendar.data.model.WeatherNowData

/**
 * 日历本地缓存数据库
 */
@Database(
    entities = [
        WeatherNowData::class, WeatherDailyData::class, AlmanacData::class, AuspiciousPackData::class,
        FortuneCacheData::class, NamingCacheData::class, WealthFortuneCacheData::class,
        MarriageFortuneCacheData::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * The schema is version 1 with no migrations listed, so changing any entity needs a version bump
 * and a migration, or Room fails when it opens the existing file.
 */
abstract class CalendarDatabase : RoomDatabase() {

    abstract fun calendarDao(): CalendarDao

    companion object {
        @Volatile
        private var INSTANCE: CalendarDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database is built, and
         * the second check inside synchronized stops two threads from both building one. The
         * application context is used so no Activity is held.
         */
        fun getInstance(context: Context): CalendarDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    CalendarDatabase::class.java,
                    "calendar_cache.db"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
