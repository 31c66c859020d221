package belrovan.gtmlooter.client.util;

/**
 * Money and clock text shared by the HUD, the overlay, the chat messages and the stats screens.
 */
public final class MoneyFormatter {

    private MoneyFormatter() {
    }

    /**
     * Formats money as dollars, thousands (K$) or millions (M$).
     */
    public static String formatMoney(double value) {
        boolean negative = value < 0;

        double absolute = Math.abs(value);
        String formatted;

        // Examples: 999.5 gives "$999.50", 12345 gives "12.35K$", 2500000 gives "2M 500.00K$",
        // -1500 gives "-1.50K$".
        if (absolute < 1000.0) {
            formatted = String.format("$%.2f", absolute);
        } else if (absolute < 1_000_000.0) {
            formatted = String.format("%.2fK$", absolute / 1000.0);
        } else {
            long millions = (long) (absolute / 1_000_000.0);
            double remainingThousands = (absolute - millions * 1_000_000.0) / 1000.0;

            // Below 0.005 thousand ($5) the remainder would print as "0.00K", so only the millions
            // are shown. Example: 2000004 gives "2M$".
            if (remainingThousands < 0.005) {
                formatted = millions + "M$";
            } else {
                formatted = String.format("%dM %.2fK$", millions, remainingThousands);
            }
        }

        return negative ? "-" + formatted : formatted;
    }

    /**
     * Formats the HUD clock as hours, minutes and seconds. Example: 3725 gives "01:02:05".
     */
    public static String formatTime(long totalSeconds) {
        return String.format("%02d:%02d:%02d", totalSeconds / 3600L, (totalSeconds % 3600L) / 60L, totalSeconds % 60L);
    }
}
