/*
 * Works out how many recordings the current user may still submit today by comparing the number of
 * recordings created today with the service provider's daily maximum. Each query builds a new
 * DailyRecordingState from fresh repositories, so the results follow the stored data at the time
 * of the call.
 */
package com.torlavio.noiseapp.libraries.Recordings

import android.content.Context
import com.torlavio.noiseapp.libraries.Auth.Auth
import com.torlavio.noiseapp.libraries.Repositories.RecordingRepository
import com.torlavio.noiseapp.libraries.Repositories.ServiceProviderRepository

class DailyRecordingChecker(private val context: Context) {
    fun hasReachedMaximum(): Boolean {
        val state = this.getDailyRecordingStateForUser()

        // A null or non-positive maximum counts as no limit and returns false; 5 submitted against
        // a limit of 5 returns true.
        return state.dailyMaxRecordings != null && state.dailyMaxRecordings > 0 && state.recordingsSubmittedToday >= state.dailyMaxRecordings
    }

    val recordingsRemainingToday: Int?
        get() {
            val state = this.getDailyRecordingStateForUser()

            return if (state.dailyMaxRecordings != null && state.dailyMaxRecordings > 0) {
                // This can be negative: 6 submitted against a limit of 5 gives -1.
                state.dailyMaxRecordings - state.recordingsSubmittedToday
            } else {
                null
            }
        }

    fun getDailyRecordingStateForUser(): DailyRecordingState {
        val recordingRepository = RecordingRepository()
        val serviceProviderRepository = ServiceProviderRepository()
        val user = Auth.getCurrentUser(this.context)
        // A provider missing from the repository leaves the maximum null.
        val serviceProvider = serviceProviderRepository.getOne(user.serviceProvider.id)
        val count = recordingRepository.getAllCreatedToday().size

        recordingRepository.close()

        return DailyRecordingState(count, serviceProvider?.dailyMaxRecordings)
    }
}
