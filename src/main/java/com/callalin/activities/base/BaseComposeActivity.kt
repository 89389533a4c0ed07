package com.callalin.activities.base

import androidx.appcompat.app.AppCompatActivity

/** The frame of the activities whose content is Compose. */
open class BaseComposeActivity : AppCompatActivity()
