package adcontent

/** The app's data on a loaded ad: the scene it was asked for at. */
class AdContent(val scene: String)
