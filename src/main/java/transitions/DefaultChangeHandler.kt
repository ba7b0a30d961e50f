package transitions

import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler

/**
 * The app's push and pop transition: the new screen slides in horizontally over the old one.
 */
class DefaultChangeHandler : HorizontalChangeHandler()
