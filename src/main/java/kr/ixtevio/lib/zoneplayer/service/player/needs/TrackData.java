/*
 * Value holder for one selectable track, given by id, label and language within a numbered group;
 * null strings become empty, so comparisons never meet null.
 */
package kr.ixtevio.lib.zoneplayer.service.player.needs;

public class TrackData {
    public int groupIndex;
    public String id;
    public String label;
    public String language;

    public TrackData(int groupIndex, String id, String label, String language) {
        this.groupIndex = groupIndex;
        this.id = id != null ? id : "";
        this.label = label != null ? label : "";
        this.language = language != null ? language : "";
    }

    @Override
    public String toString() {
    	// toString and displayName give the same text, for example "en(2)" for id "en" in group 2.
    	return id + "(" + groupIndex + ")";
    }

    public String displayName() {
    	return id + "(" + groupIndex + ")";
    }

	/**
	 * Compares id, label and language only, so tracks in different groups with the same strings
	 * are equal.
	 */
	public boolean equals(TrackData obj) {
    	if (obj == null)
    		return false;

        return id.equals(obj.id) && label.equals(obj.label) && language.equals(obj.language);
    }
}
