/*
 * Checks how ServiceException renders a ServiceErrorDto. Its message is the error's message, and
 * toString prints the class name, the message and the code in parentheses. Details and the
 * InnerError header follow, indented by two spaces, and each inner level indents its own lines two
 * spaces further.
 */
package com.lansavio.facility

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ServiceExceptionTest {
    private val errorReply = """{"code":"NotFound","message":"No such list","details":"id 7",
        "innerError":{"code":"Db","message":"Row missing","details":"table Lists"}}"""

    @Test
    fun errorReplyPrintsEachLevelIndentedWithItsCode() {
        val error = jacksonObjectMapper().readValue<ServiceErrorDto>(errorReply)
        val text = ServiceException(error).toString()

        assertEquals("No such list", ServiceException(error).message)
        assertTrue(text.startsWith("com.lansavio.facility.ServiceException: No such list (NotFound)\n" +
            "  Details: id 7\n" +
            "  InnerError: Row missing (Db)\n" +
            "    Details: table Lists\n"))
    }

    @Test
    fun innerExceptionIsPrintedAndMissingMessageStaysNull() {
        // With only a code, message stays null, so the header shows an empty message before the
        // code. The inner exception follows on an arrow line and is closed by an end marker.
        val exception = ServiceException(ServiceErrorDto(code = "Timeout"), IllegalStateException("socket"))

        assertNull(exception.message)
        assertTrue(exception.toString().startsWith("com.lansavio.facility.ServiceException:  (Timeout)\n" +
            " ---> java.lang.IllegalStateException: socket\n" +
            "   --- End of inner exception stack trace ---\n"))
    }
}
