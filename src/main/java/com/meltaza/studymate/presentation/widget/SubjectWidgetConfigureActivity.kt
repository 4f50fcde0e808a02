package com.meltaza.studymate.presentation.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.ui.theme.StudyMateTheme
import org.koin.android.ext.android.inject

/** Picks the subject a Subject widget instance shows (launcher configure step, or "change subject"). */
class SubjectWidgetConfigureActivity : ComponentActivity() {

    private val repository: StudyRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Backing out leaves a freshly added widget cancelled.
        setResult(RESULT_CANCELED)
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        setContent {
            StudyMateTheme {
                Surface(Modifier.fillMaxSize()) {
                    val subjects by repository.getAllSubjects().collectAsState(initial = emptyList())
                    Column(Modifier.padding(16.dp)) {
                        Text(stringResource(R.string.widget_pick_subject), style = MaterialTheme.typography.titleLarge)
                        LazyColumn {
                            items(subjects, key = { it.id }) { subject ->
                                Text(
                                    subject.name,
                                    Modifier.fillMaxWidth().clickable {
                                        SubjectWidgetStore.saveSubjectId(this@SubjectWidgetConfigureActivity, appWidgetId, subject.id)
                                        SubjectWidgetProvider.requestUpdate(this@SubjectWidgetConfigureActivity, appWidgetId)
                                        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
                                        finish()
                                    }.padding(vertical = 14.dp),
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
