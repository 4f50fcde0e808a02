package com.meltaza.studymate.ui.theme

// Lower-case names the screens use for the colours of Color.kt (own file: the getters would clash there)
val ink = Ink
val inkSecondary = InkSecondary
val lime = Lime
val limeDeep = LimeDeep
val limeSoft = LimeSoft
val brandBlue = BrandBlue
val brandBlueSoft = BrandBlueSoft
val brandYellow = BrandYellow
val accentAmber = AccentAmber
val accentCyan = AccentCyan
val accentRose = AccentRose
