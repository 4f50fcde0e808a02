package com.meltaza.studymate.data.repository

import com.google.gson.reflect.TypeToken

/** Type token for fromJson of Gson restore. */
class ExportDataTypeToken : TypeToken<StudyRepositoryImpl.ExportData>()
