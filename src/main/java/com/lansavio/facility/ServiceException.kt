/*
 * Wraps a ServiceErrorDto in an exception whose message is the error's message. Its toString
 * renders the whole nested error chain, then an optional inner exception, then the stack trace.
 */
package com.lansavio.facility

class ServiceException(val error: ServiceErrorDto, private val innerException: Exception? = null) : Exception() {

    /**
     * Null when the wrapped error has no message.
     */
    override val message: String?
        get() = error.message

    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append(javaClass.canonicalName)
        stringBuilder.append(": ")
        stringBuilder.append(getErrorString())
        // The inner exception appears only in this text; it is not passed to the base Exception as
        // a cause.
        if (innerException != null) {
            stringBuilder.appendLine()
            stringBuilder.append(" ---> $innerException")
            stringBuilder.appendLine()
            stringBuilder.append("   --- End of inner exception stack trace ---")
        }
        stringBuilder.appendLine()
        stringBuilder.append(stackTrace.joinToString("\n"))
        return stringBuilder.toString()
    }

    /**
     * Recurses through innerError, adding two spaces of indent per level; for example, message
     * "Bad" with code "E1" renders as "Bad (E1)".
     */
    private fun getErrorString(indent: String = "", error: ServiceErrorDto = this.error): String {
        val stringBuilder = StringBuilder()
        error.message?.let { stringBuilder.append(it) }
        error.code?.let { stringBuilder.append(" ($it)") }
        error.details?.let {
            stringBuilder.appendLine()
            stringBuilder.append(indent + "  Details: " + it)
        }
        if (error.innerError != null) {
            stringBuilder.appendLine()
            stringBuilder.append(indent + "  InnerError: " + getErrorString(indent + "  ", error.innerError))
        }

        return stringBuilder.toString()
    }
}
