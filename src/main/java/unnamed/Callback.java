package unnamed;

public interface Callback {
	public void invoke(Object owner, int param);
}
