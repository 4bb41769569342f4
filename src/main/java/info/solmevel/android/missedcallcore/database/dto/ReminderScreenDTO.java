package info.solmevel.android.missedcallcore.database.dto;

/**
 * One page of the reminder screen: an unread missed call (type 1) or an unread SMS (type 2).
 */
public class ReminderScreenDTO {

	private final long id;
	private final int type;
	private final String number;
	private final String name;
	private final long date;
	private final boolean privateNumber;
	/** Null when the number belongs to no contact */
	private final Long contactId;
	/** The message text, null on call pages */
	private final String body;

	public ReminderScreenDTO(long id, int type, String number, String name, long date,
			boolean privateNumber, Long contactId, String body) {
		this.id = id;
		this.type = type;
		this.number = number;
		this.name = name;
		this.date = date;
		this.privateNumber = privateNumber;
		this.contactId = contactId;
		this.body = body;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public long getDate() {
		return date;
	}

	public boolean isPrivateNumber() {
		return privateNumber;
	}

	public Long getContactId() {
		return contactId;
	}

	public String getBody() {
		return body;
	}
}
