package com.meltaza.studymate.presentation.blocking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.meltaza.studymate.MainActivity
import com.meltaza.studymate.R
import com.meltaza.studymate.ui.theme.StudyMateTheme

/** Shown over a blocked app while a focus session runs. */
class BlockedAppActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appName = intent.getStringExtra(EXTRA_APP_NAME).orEmpty()
        val subjectLabel = intent.getStringExtra(EXTRA_SUBJECT_LABEL).orEmpty()
        setContent {
            StudyMateTheme {
                Surface(Modifier.fillMaxSize()) {
                    Column(
                        Modifier.padding(32.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(stringResource(R.string.blocked_title, appName), style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
                        Text(stringResource(R.string.blocked_body, subjectLabel), textAlign = TextAlign.Center)
                        Button(onClick = {
                            startActivity(Intent(this@BlockedAppActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            finish()
                        }) { Text(stringResource(R.string.blocked_back_to_study)) }
                        TextButton(onClick = {
                            startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            finish()
                        }) { Text(stringResource(R.string.blocked_go_home)) }
                    }
                }
            }
        }
    }

    companion object {
        private const val EXTRA_APP_NAME = "extra_app_name"
        private const val EXTRA_SUBJECT_LABEL = "extra_subject_label"

        /** Started from the accessibility service, so it needs a new task. */
        fun intentFor(context: Context, appName: String, subjectLabel: String): Intent =
            Intent(context, BlockedAppActivity::class.java)
                .putExtra(EXTRA_APP_NAME, appName)
                .putExtra(EXTRA_SUBJECT_LABEL, subjectLabel)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
}
