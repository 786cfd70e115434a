/*
 * Pairs today's submitted count with the daily maximum, null when unknown.
 */
package com.torlavio.noiseapp.libraries.Recordings

data class DailyRecordingState(val recordingsSubmittedToday: Int, val dailyMaxRecordings: Int?)
