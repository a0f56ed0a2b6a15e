package model

/** Files to load: the name each output file takes, one per uri (null: named after the source). */
data class LoadRequest(val fileNames: List<String?>)
