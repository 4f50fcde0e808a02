package com.meltaza.studymate.domain.model

/** A signed-in account. */
data class AuthUser(
    val id: String,
    val email: String,
    val displayName: String,
    val imageUrl: String? = null,
) {
    /** Display name, falling back to the e-mail's local part, then "Student". */
    val friendlyName: String
        get() = displayName.ifBlank { email.substringBefore('@').ifBlank { "Student" } }
}
