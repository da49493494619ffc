package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Toutiao (Pangle) ad SDK class AdSlot, written for this project; not the real
 * SDK. The stand-in's ads depend only on the code id and the ad count; the other settings are
 * accepted and ignored.
 */
public class AdSlot {

    String mCodeId;
    int mAdCount = 1;

    private AdSlot() {
    }

    public static class Builder {

        private final AdSlot mSlot = new AdSlot();

        public Builder() {
        }

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            mSlot.mAdCount = adCount;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
