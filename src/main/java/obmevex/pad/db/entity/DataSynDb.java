/*
 * Records an entity's data-sync version string and its last update time.
 */
package obmevex.pad.db.entity;

import java.util.Date;

public class DataSynDb {
	public String DataSynID = "";
	public String DataSynEntity = "";
	public String DataSynVersion = "";
	public Date UpdateTime;
}
