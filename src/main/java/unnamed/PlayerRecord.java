package unnamed;

//info of each record
public final class PlayerRecord {
	public byte kind = 0;
	public byte level = 0; 
	public String label="";
}
