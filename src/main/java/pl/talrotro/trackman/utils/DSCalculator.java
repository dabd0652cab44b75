/*
 * Splits a time-ordered track into runs of one type and returns the runs with their types as a
 * StatsDS. Each position is labelled DRIVE or STOP by a parallel list of the same length.
 * calculate first relabels short runs in place in the caller's list through cutShortSequences. It
 * then groups positions with divideIntoSeqences and finally joins neighbouring runs so that
 * boundary positions are shared.
 */
package pl.talrotro.trackman.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;

public class DSCalculator {
	public enum PositionType {
		DRIVE,
		STOP
	}

	public static class StatsDS {
		private List<List<Position>> seqs;
		private List<PositionType> seqType;

		public StatsDS(List<List<Position>> seqs, List<PositionType> seqType) {
			this.seqs = seqs;
			this.seqType = seqType;
		}

		public List<Position> getSeq(int i) {
			return seqs.get(i);
		}

		public PositionType getType(int i) {
			return seqType.get(i);
		}

		public int size() {
			return seqs.size();
		}
	}

	public static StatsDS calculate(Device device, List<Position> positions, List<PositionType> positionTypes) {
		List<List<Position>> seqs = new ArrayList<>();
		List<PositionType> seqType = new ArrayList<>();

		cutShortSequences(device, positions, positionTypes);
		divideIntoSeqences(positions, positionTypes, seqs, seqType);

		for(int i = 0; i < seqs.size()-1; ++i) {
			Position posA = seqs.get(i).get(seqs.get(i).size() - 1);
			Position posB = seqs.get(i+1).get(0);
			// A STOP takes the first point of the following DRIVE, so the stop lasts until motion
			// starts.
			if(seqType.get(i) == PositionType.STOP && seqType.get(i+1) == PositionType.DRIVE) {
				seqs.get(i).add(posB);
			} else if(seqType.get(i) == PositionType.DRIVE && seqType.get(i+1) == PositionType.STOP) {
				// Distances are in kilometres. A stop point more than 500 m away extends the
				// drive, and a nearer one is prepended to the stop.
				if(DistanceCalculator.distanceBetween(posA, posB) > 0.5) {
					seqs.get(i).add(posB);
				} else {
					seqs.get(i+1).add(0, posA);
				}
			}
			if(seqType.get(i) == PositionType.DRIVE && seqType.get(i+1) == PositionType.DRIVE) {
				// Adjacent DRIVE runs arise only when divideIntoSeqences splits a silent gap. The
				// gap becomes a two-point STOP, and i++ steps past it so its fixed-size list is
				// never added to.
				seqs.add(i+1, Arrays.asList(posA, posB));
				seqType.add(i+1, PositionType.STOP);
				i++;
			}
		}

		return new StatsDS(seqs, seqType);
	}


	private static void cutShortSequences(Device device, List<Position> positions, List<PositionType> positionTypes) {
		int i = 0, j = 1;
		while(i < positions.size()) {
			while (j < positions.size() && positionTypes.get(j) == positionTypes.get(i)) {
				++j;
			}
			if(i != 0 && positionTypes.get(i-1) != positionTypes.get(i) && j != positions.size()) {
				// Example with a minimum idle time of 120 s: a STOP run spanning 60 s whose
				// neighbours are 80 s apart is under both limits (120 000 ms and 10 min), so it
				// becomes DRIVE.
				if(positions.get(j-1).getDeviceTime().getTime() - positions.get(i).getDeviceTime().getTime() < device.getMinIdleTime()*1000 &&
						positionTypes.get(i) == PositionType.STOP && positions.get(j).getDeviceTime().getTime() - positions.get(i-1).getDeviceTime().getTime() < 10*60*1000) {
					while (i < j) {
						positionTypes.set(i++, PositionType.DRIVE);
					}
				}
			}
			i = j;
		}

		i = 0;
		j = 1;

		while(i < positions.size()) {
			while (j < positions.size() && positionTypes.get(j) == positionTypes.get(i)) {
				++j;
			}
			if(i != 0 && positionTypes.get(i-1) != positionTypes.get(i) && j != positions.size()) {
				// The second pass sees the relabelled list. A short DRIVE run whose neighbouring
				// positions are less than 0.5 km apart becomes STOP.
				if(positions.get(j-1).getDeviceTime().getTime() - positions.get(i).getDeviceTime().getTime() < device.getMinIdleTime()*1000 &&
						positionTypes.get(i) == PositionType.DRIVE && DistanceCalculator.distanceBetween(positions.get(j), positions.get(i-1)) < 0.5) {
					while (i < j) {
						positionTypes.set(i++, PositionType.STOP);
					}
				}
			}
			i = j;
		}
	}

	private static void divideIntoSeqences(List<Position> positions, List<PositionType> positionTypes, List<List<Position>> seqs, List<PositionType> seqType) {
		List<Position> seq = new ArrayList<>();
		int i = 0;
		while(i < positions.size()) {
			seq.clear();
			seq.add(positions.get(i));
			PositionType seqT = positionTypes.get(i);
			int j;
			for(j = i+1; j < positions.size();++j) {
				Position prev = positions.get(j-1);
				Position cur = positions.get(j);
				// A run also ends inside a DRIVE when two positions are more than 10 minutes apart
				// yet less than 0.5 km apart.
				if((positionTypes.get(j-1) == PositionType.DRIVE && positionTypes.get(j) == PositionType.DRIVE && cur.getDeviceTime().getTime() - prev.getDeviceTime().getTime() > 10*60*1000 && DistanceCalculator.distanceBetween(cur, prev)<0.5) || positionTypes.get(j) != seqT) {
					break;
				}
				seq.add(positions.get(j));
			}
			i = j - 1;
			// seq is cleared and reused, so a copy is stored; i then moves on to j.
			seqs.add(new ArrayList<>(seq));
			seqType.add(seqT);
			++i;
		}
	}
}
