package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in servers' coin ledger, shared by the theme and payment endpoints: every account starts at 0
 * coins; only a test's own call ({@link #credit}) or a purchase a test marked paid adds coins; unlocking a
 * resource spends them.
 */
public final class CoinLedger {
    private final Map<String, Long> balances = new HashMap<>();

    public synchronized long balance(String account) {
        return balances.getOrDefault(account, 0L);
    }

    public synchronized long credit(String account, long coins) {
        long balance = balance(account) + coins;
        balances.put(account, balance);
        return balance;
    }

    /** Takes the price off the balance; false (and nothing taken) when the balance is too low. */
    public synchronized boolean spend(String account, long price) {
        long balance = balance(account);
        if (balance < price) {
            return false;
        }
        balances.put(account, balance - price);
        return true;
    }
}
