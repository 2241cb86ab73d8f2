package session

/** Whether this launch of the app came from tapping a push. */
object PushLaunchState {
    @Volatile
    private var fromPush = false

    fun markFromPush(fromPush: Boolean) {
        this.fromPush = fromPush
    }
}
