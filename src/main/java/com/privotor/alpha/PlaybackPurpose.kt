/*
 * Only CONTENT resumes and records watch history; TRAILER does neither.
 */
package com.privotor.alpha

enum class PlaybackPurpose { CONTENT, TRAILER }
