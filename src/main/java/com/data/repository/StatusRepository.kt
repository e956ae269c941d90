package com.data.repository

import com.app.data.repository.FeedbackService

/** Built by AppModules with the shared FeedbackService; nothing calls it yet. */
class StatusRepository(val service: FeedbackService)
