/*
 * Carries one alert mode per alert type (geofence, overspeed, policy, maintenance) as the name of
 * an AlertSettings.AlertMode constant. The Builder converts each enum to its name string, either
 * one mode at a time or all four from an AlertSettings object through alertSettings.
 */
package pl.talrotro.trackman.sync.dtos;

import pl.talrotro.trackman.settings.AlertSettings;

public class NotificationSettingsDto {
    private final String geofence;
    private final String overspeed;
    private final String policy;
    private final String maintenance;

    public NotificationSettingsDto(String geofence, String overspeed, String policy, String maintenance) {
        this.geofence = geofence;
        this.overspeed = overspeed;
        this.policy = policy;
        this.maintenance = maintenance;
    }

    public String getGeofence() {
        return geofence;
    }

    public String getOverspeed() {
        return overspeed;
    }

    public String getPolicy() {
        return policy;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public static final class Builder {
        private String geofence;
        private String overspeed;
        private String policy;
        private String maintenance;

        /**
         * name() gives the exact constant name. A null mode throws NullPointerException here
         * rather than storing null.
         */
        public Builder geofence(AlertSettings.AlertMode geofence) {
            this.geofence = geofence.name();
            return this;
        }

        public Builder overspeed(AlertSettings.AlertMode overspeed) {
            this.overspeed = overspeed.name();
            return this;
        }

        public Builder policy(AlertSettings.AlertMode policy) {
            this.policy = policy.name();
            return this;
        }

        public Builder maintenance(AlertSettings.AlertMode maintenance) {
            this.maintenance = maintenance.name();
            return this;
        }

        /**
         * Reads the four modes from settings in a fixed type order and chains them through the
         * single-mode setters. A null from getMode fails in that setter.
         */
        public Builder alertSettings(AlertSettings settings) {
            return geofence(settings.getMode(AlertSettings.AlertType.GEOFENCE))
                    .overspeed(settings.getMode(AlertSettings.AlertType.OVERSPEED))
                    .policy(settings.getMode(AlertSettings.AlertType.POLICY))
                    .maintenance(settings.getMode(AlertSettings.AlertType.MAINTENANCE));
        }

        /**
         * Any mode whose setter was never called is passed as null.
         */
        public NotificationSettingsDto build() {
            return new NotificationSettingsDto(geofence, overspeed, policy, maintenance);
        }
    }
}
