// Stand-in for the Baidu map SDK's MyLocationData: the user's position and heading that
// BaiduMap keeps for its my-location layer (nothing is drawn).
package com.baidu.mapapi.map;

public class MyLocationData {

    final float direction;
    final double latitude;
    final double longitude;

    private MyLocationData(Builder builder) {
        this.direction = builder.direction;
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
    }

    public static class Builder {

        private float direction;
        private double latitude;
        private double longitude;

        public Builder() {
        }

        public Builder direction(float direction) {
            this.direction = direction;
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
