package nativetemplates

/** The look a native-ad template is given; the screens take the default one. */
class NativeTemplateStyle private constructor() {

    class Builder {
        fun build(): NativeTemplateStyle = NativeTemplateStyle()
    }
}
