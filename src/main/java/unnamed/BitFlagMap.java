package unnamed;

import java.util.HashMap;
import java.util.Map;

public class BitFlagMap {
    public Map<String, Integer> flags = new HashMap<>();

    /**
     * ORs bits into the key's mask, where a missing key counts as 0. Returns true only if none
     * of the bits were already set. For example, mask 0b01 with bits 0b11 returns false.
     */
    public boolean trySetFlag(String key, int bits) {
        Integer mask = this.flags.get(key);
        if (mask == null) {
            mask = 0;
        }
        boolean alreadySet = (mask & bits) != 0;
        this.flags.put(key, bits | mask);
        return !alreadySet;
    }
}
