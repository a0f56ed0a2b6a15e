package model

/** Where loaded files go: a folder under the app's files dir. */
data class LoadOptions(val folder: String = "loaded")
