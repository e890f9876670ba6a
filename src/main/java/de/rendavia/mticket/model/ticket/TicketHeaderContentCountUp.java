/*
 * A counter of type count-up. During ipsiHeaderHack it places itself in the right area of the
 * header's warn compilation and places a copy, flagged to use the warn time, in the right area of
 * the valid compilation. Either compilation is created if it is missing; a new one has inheritance
 * content in its other four areas. The warn-time flag is transient and is set only on that copy.
 */
package de.rendavia.mticket.model.ticket;

@SuppressWarnings("unused")
public class TicketHeaderContentCountUp extends TicketHeaderContentCount {

	/**
	 * Only ipsiHeaderHack sets this, through the private setter, and only on the copy it places in
	 * the valid compilation.
	 */
	private transient boolean mUseWarnTime;

	public TicketHeaderContentCountUp() {
		type = TicketHeaderContent.TYPE_COUNTUP;
	}

	public TicketHeaderContentCountUp(TicketHeaderContentCountUp other) {
		super(other);
		// The copy also gets the count-up type, whatever the superclass constructor copied.
		type = TicketHeaderContent.TYPE_COUNTUP;
	}

	@Override
	public void ipsiHeaderHack(TicketTemplateContent compilation) {
		super.ipsiHeaderHack(compilation);
		// add this counter to the right area of the warn header part
		TicketHeader header = compilation.getHeader();
		TicketHeaderCompilation warnCompilation = header.getWarnCompilation();
		// A missing warn compilation is created and stored before this counter is put into it.
		if (warnCompilation == null) {
			warnCompilation = new TicketHeaderCompilation();
			header.setWarnCompilation(warnCompilation);
		}
		// This same instance, not a copy, fills the warn right area.
		warnCompilation.setRight(this);
		// add a copy of this counter, which uses the warn time, to the right
		// area of the valid header part
		TicketHeaderCompilation validCompilation = header
				.getValidCompilation();
		// A missing valid compilation is created and stored in the same way.
		if (validCompilation == null) {
			validCompilation = new TicketHeaderCompilation();
			header.setValidCompilation(validCompilation);
		}
		TicketHeaderContentCountUp newCounter = new TicketHeaderContentCountUp(
				this);
		// The copy differs from the original only by this flag. Because equals does not compare
		// the flag, the two still count as equal.
		newCounter.setUseWarnTime(true);
		validCompilation.setRight(newCounter);
	}

	private void setUseWarnTime(boolean use) {
		mUseWarnTime = use;
	}

	public boolean isUseWarnTime() {
		return mUseWarnTime;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the schemata-based hash of the superclass and mixes in the type.
		int result = super.hashCode();
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The superclass check already rejects null, a different class and different schemata, so
		// the cast below is safe to make.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TicketHeaderContentCountUp other = (TicketHeaderContentCountUp) obj;
		if (type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!type.equals(other.type)) {
			return false;
		}
		return true;
	}

}
