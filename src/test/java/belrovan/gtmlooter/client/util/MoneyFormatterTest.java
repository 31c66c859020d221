/*
 * Checks the money and time text formats.
 */
package belrovan.gtmlooter.client.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MoneyFormatterTest {
    @Test
    void moneyIsWrittenInDollarsThousandsOrMillions() {
        // Amounts under 1000 stay in dollars and 12,345 becomes 12.35K; the 4 dollars over 2M are
        // dropped, and the hours field widens past two digits at 100 hours.
        assertEquals("$999.50", MoneyFormatter.formatMoney(999.5));
        assertEquals("12.35K$", MoneyFormatter.formatMoney(12345));
        assertEquals("2M 500.00K$", MoneyFormatter.formatMoney(2_500_000));
        assertEquals("2M$", MoneyFormatter.formatMoney(2_000_004));
        assertEquals("-1.50K$", MoneyFormatter.formatMoney(-1500));
        assertEquals("01:02:05", MoneyFormatter.formatTime(3725));
        assertEquals("100:00:00", MoneyFormatter.formatTime(360_000));
    }
}
