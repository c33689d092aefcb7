// Stand-in for a Mifare Classic card that a run lays on a terminal's contactless reader: its blocks
// and its sectors' keys. The A90, Newland and Landi reader stand-ins talk to it.
package mifare;

import java.util.Arrays;
import java.util.Map;

public class MifareCard {
    private final Map<Integer, byte[]> blocks;
    private final Map<Integer, byte[]> sectorKeys;
    private int openSector = -1;

    /**
     * blocks maps a block number to its 16 bytes (others hold zeros); sectorKeys maps a sector
     * number to its 6-byte key, which serves both key types.
     */
    public MifareCard(Map<Integer, byte[]> blocks, Map<Integer, byte[]> sectorKeys) {
        this.blocks = blocks;
        this.sectorKeys = sectorKeys;
    }

    /**
     * 0 when key is the key of the block's sector, which stays open for reading until the next
     * authentication or halt; otherwise -1 and no sector is open.
     */
    public int auth(int block, byte[] key) {
        // Both key types are checked against the one stored key, since no key type is passed in; a
        // real Mifare Classic sector holds separate keys A and B.
        openSector = Arrays.equals(key, sectorKeys.get(sector(block))) ? sector(block) : -1;
        return openSector < 0 ? -1 : 0;
    }

    /**
     * Copies the block's 16 bytes into data and returns 0 when its sector is open, else -1.
     */
    public int read(int block, byte[] data) {
        if (openSector != sector(block)) {
            return -1;
        }
        System.arraycopy(blocks.getOrDefault(block, new byte[16]), 0, data, 0, 16);
        return 0;
    }

    /**
     * Powered down, the card forgets its authentication.
     */
    public void halt() {
        openSector = -1;
    }

    /**
     * Sectors 0-31 have 4 blocks each, sectors 32-39 (4K cards only) 16 each.
     */
    private static int sector(int block) {
        return block < 128 ? block / 4 : 32 + (block - 128) / 16;
    }
}
