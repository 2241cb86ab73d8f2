/*
 * Checks the builders of CrashReport and its BaseSession. Equal inputs build distinct but equal
 * objects with matching hash codes, and toBuilder() round-trips a session. build() with required
 * properties unset throws IllegalStateException naming each of them.
 */
package prairie

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Test

class CrashReportTest {

    /**
     * One complete session is shared by every report built here; App is given as an empty
     * anonymous subclass.
     */
    private val session = CrashReport.BaseSession.builder()
        .setGenerator("gen").setIdentifier("session-1").setStartedAt(1000L).setCrashed(true)
        .setApp(object : CrashReport.BaseSession.App() {}).setGeneratorType(3).build()

    /**
     * Returns a new builder on each call, so the two builds in the first test are separate
     * objects.
     */
    private fun report() = CrashReport.builder()
        .setSdkVersion("18.6.0").setGmpAppId("1:app").setPlatform(0).setInstallationUuid("uuid")
        .setBuildVersion("42").setDisplayVersion("4.2").setSession(session)

    @Test fun aBuiltReportEqualsItsCopyAndKeepsItsSession() {
        val built = report().build()
        val copy = report().build()
        assertNotSame(built, copy)
        assertEquals(built, copy)
        assertEquals(built.hashCode(), copy.hashCode())
        assertEquals("session-1", built.session.identifier)
        assertEquals(session, session.toBuilder().build())
    }

    @Test fun buildingWithoutARequiredFieldNamesEveryMissingOne() {
        val noPlatform = CrashReport.builder().setSdkVersion("18.6.0").setGmpAppId("1:app")
            .setInstallationUuid("uuid").setDisplayVersion("4.2")
        // Unset properties are listed space-separated. setSession was skipped too but is not
        // named, so session is not required.
        assertEquals("Missing required properties: platform buildVersion",
            assertThrows(IllegalStateException::class.java) { noPlatform.build() }.message)
        // identifier and crashed are the two properties this session builder leaves unset.
        assertEquals("Missing required properties: identifier crashed",
            assertThrows(IllegalStateException::class.java) {
                CrashReport.BaseSession.builder().setGenerator("gen").setStartedAt(0L)
                    .setApp(object : CrashReport.BaseSession.App() {}).setGeneratorType(1).build()
            }.message)
    }
}
