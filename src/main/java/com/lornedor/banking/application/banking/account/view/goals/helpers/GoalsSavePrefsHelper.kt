/*
 * Records in a preferences store which goal outcome screens have already been shown. Entries are
 * kept as a JSON array of strings under one key, each shaped "goalId,tag", where the tag marks
 * either a success screen or a time-ran-out screen. Each reader loads and parses that array and
 * filters it by tag. saveGoalShown reads through the first reader, appends the new entry and
 * writes the whole array back.
 */
package com.lornedor.banking.application.banking.account.view.goals.helpers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences

open class GoalsSavePrefsHelper(private val context: Context) {
    //This method is to get goals shown screens/messages type from preferences
    fun getGoalsShownScreensFromPrefs(): List<String>{
        val fromPrefs =
            EncryptSharedPreferences.getPreferences(context, SAVEDPREFSGOALNAME)
                .getString(GOALS_SHOWN, "")

        // An empty string means nothing was ever stored, so parsing is skipped and an empty list
        // is returned.
        if(fromPrefs != ""){
            val type = object : TypeToken<List<String>>(){}.type
            // Gson yields null for a stored JSON null, and the safe call below then gives an empty
            // result.
            val preferenceList: List<String>? = Gson().fromJson(fromPrefs, type)
            val filteredList = mutableListOf<String>()
            preferenceList?.forEach {
                val goalAndType = it.split(",")
                // Entries with no comma or with another tag are dropped; whole entries are kept,
                // so "42,goal_success_screen_displayed" is returned as is.
                if (goalAndType.size > 1 &&
                        (goalAndType[1] == "goal_success_screen_displayed" ||
                                goalAndType[1] == "goal_time_ran_out_screen_displayed")) {
                    filteredList.add(it)
                }
            }
            return filteredList

        }else{
            return mutableListOf()
        }

    }
    //This method is to get the goals whose success screen was already shown
    fun getSuccessGoalsShownFromPrefs(): List<String>{
        val fromPrefs =
            EncryptSharedPreferences.getPreferences(context, SAVEDPREFSGOALNAME)
                .getString(GOALS_SHOWN, "")

        if(fromPrefs != ""){
            val type = object : TypeToken<List<String>>(){}.type
            val preferenceList: List<String>? = Gson().fromJson(fromPrefs, type)
            val filteredList = mutableListOf<String>()
            preferenceList?.forEach {
                val goalAndType = it.split(",")
                if (goalAndType.size > 1 &&
                    goalAndType[1] == "goal_success_screen_displayed") {
                    // Only the part before the first comma is returned, so
                    // "42,goal_success_screen_displayed" yields "42".
                    filteredList.add(goalAndType[0])
                }

            }
            return filteredList
        }else{
            return mutableListOf()
        }
    }
    //This method is to get the goals whose time ran out screen was already shown
    fun getTimesRanOutShownFromPrefs(): List<String>{
        val fromPrefs =
            EncryptSharedPreferences.getPreferences(context, SAVEDPREFSGOALNAME)
                .getString(GOALS_SHOWN, "")

        if(fromPrefs != ""){
            val type = object : TypeToken<List<String>>(){}.type
            val preferenceList: List<String>? = Gson().fromJson(fromPrefs, type)
            val filteredList = mutableListOf<String>()
            preferenceList?.forEach {
                val goalAndType = it.split(",")
                if (goalAndType.size > 1 &&
                    goalAndType[1] == "goal_time_ran_out_screen_displayed") {
                    filteredList.add(goalAndType[0])
                }

            }
            return filteredList
        }else{
            return mutableListOf()
        }
    }
    //This method is to add goal shown in preferences
    fun saveGoalShown(goalShown: String){
        // goalShown must contain a comma, because index 1 is read; its second field decides which
        // tag an untagged entry gets.
        val goalAndType = goalShown.split(",")
        val isSuccess =
            goalAndType[1] == "goal_success_screen_displayed"

        // Stored entries come back already filtered to the two tags, so entries with any other tag
        // leave the store on every save.
        val savedGoalShown = getGoalsShownScreensFromPrefs() as ArrayList<String>
        savedGoalShown.add(goalShown)
        val responseWithIdentifier = savedGoalShown.map {
            return@map when {
                // Entries that already hold either tag stay unchanged; any other entry gets the
                // tag chosen from goalShown's second field appended.
                it.contains("goal_success_screen_displayed") || it.contains("goal_time_ran_out_screen_displayed") -> {
                    it
                }
                isSuccess -> {
                    "$it,goal_success_screen_displayed"
                }
                else -> {
                    "$it,goal_time_ran_out_screen_displayed"
                }
            }
        }

        // The full list overwrites the previous value under the same key, with no duplicate check,
        // so an entry saved twice is stored twice.
        val saveString = Gson().toJson(responseWithIdentifier)
        EncryptSharedPreferences.getPreferences(context, SAVEDPREFSGOALNAME)
            .edit()
            .putString(GOALS_SHOWN, saveString)
            .apply()
    }

    companion object {
        private const val SAVEDPREFSGOALNAME = "goals_prefs"
        private const val GOALS_SHOWN = "goals_shown"
    }

}
