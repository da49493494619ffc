/*
 * Defines a private inner record for PlatformManager that links one of our block ids to a
 * third-party block's name and id. It also stores a platform id derived from those two.
 */
package com.valretix.adutil.utils;

public class PlatformManager {


    private class BlockForeignKey {
        private final String mOurBlockId;
        private final String mThirdBlockName;
        private final String mThirdBlockId;
        private final String mPlatformId;

        BlockForeignKey(String ourBlockId, String thirdBlockName, String thirdBlockId) {
            mOurBlockId = ourBlockId;
            mThirdBlockName = thirdBlockName;
            mThirdBlockId = thirdBlockId;
            // The platform id puts the id before the name, so id "12" and name "ab" give "12ab". A
            // null part appears as the text "null".
            mPlatformId = thirdBlockId + thirdBlockName;
        }

        String getOurBlockId() {
            return mOurBlockId;
        }

        String getPlatformId() {
            return mPlatformId;
        }

        String getThirdBlockName() {
            return mThirdBlockName;
        }

        String getThirdBlockId() {
            return mThirdBlockId;
        }
    }
}
