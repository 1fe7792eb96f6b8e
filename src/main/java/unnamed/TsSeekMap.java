/*
 * Seeks in an MPEG transport stream by binary search over byte positions, using one PID's program
 * clock reference timestamps as the time at each probe. The nested finder scans a window of
 * packets per probe and reports whether the target lies before, inside or after it.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ts.TsUtil;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.android.exoplayer2.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class TsSeekMap extends BinarySearchSeeker {

	public TsSeekMap(TimestampAdjuster timestampAdjuster, long j11, long j12, int i11, int i12) {
		// Times span 0 to duration plus one and bytes span 0 to the given length; 188 is the TS
		// packet size and 940, five packets, the smallest range still searched.
		super(new BinarySearchSeeker.DefaultSeekTimestampConverter(), new TsSeekFinder(i11, timestampAdjuster, i12), j11, 0L,
				j11 + 1L, 0L, j12, 188L, 940);
	}

	public static final class TsSeekFinder implements BinarySearchSeeker.TimestampSeeker {

		public final int pid;

		public final TimestampAdjuster timestampAdjuster;

		/**
		 * Upper bound on bytes peeked per probe; fewer are read near the input's end.
		 */
		public final int readLength;

		public final ParsableByteArray packetBuffer;

		public TsSeekFinder(int i11, TimestampAdjuster timestampAdjuster2, int i12) {
			this.pid = i11;
			this.timestampAdjuster = timestampAdjuster2;
			this.readLength = i12;
			packetBuffer = new ParsableByteArray();
		}

		@Override
		public BinarySearchSeeker.TimestampSearchResult searchForTimestamp(ExtractorInput extractorInput, long j11)
				throws AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException,
				FileDataSource.FileDataSourceException, HttpDataSource.HttpDataSourceException,
				RawResourceDataSource.RawResourceDataSourceException, UdpDataSource.UdpDataSourceException,
				EOFException, InterruptedIOException, IOException {
			long c = extractorInput.getPosition();
			int min = (int) Math.min((long) this.readLength, extractorInput.getLength() - c);
			this.packetBuffer.reset(min);
			extractorInput.peekFully(this.packetBuffer.getData(), 0, min);
			ParsableByteArray parsableByteArray = this.packetBuffer;
			int limit = parsableByteArray.limit();
			long j13 = -1L;
			long j15 = -1L;
			long j14 = -9223372036854775807L;
			// j14 holds the last PCR below the target, j15 its packet offset and j13 the end of
			// the last scanned packet.
			while (parsableByteArray.bytesLeft() >= 188) {
				byte[] data = parsableByteArray.getData();
				int i11;
				// skip to the next sync byte
				for (i11 = parsableByteArray.getPosition(); i11 < limit && data[i11] != 71; i11++) {
				}
				int i12 = i11 + 188;
				if (i12 > limit) {
					break;
				}
				long o = TsUtil.readPcrFromPacket(parsableByteArray, i11, this.pid);
				if (o != -9223372036854775807L) {
					long b = this.timestampAdjuster.adjustTsTimestamp(o);
					// A PCR past the target with none earlier means the whole window is too late;
					// otherwise the earlier PCR packet's position is returned.
					if (b > j11) {
						return j14 == -9223372036854775807L
								? BinarySearchSeeker.TimestampSearchResult.overestimatedResult(b, c)
								: BinarySearchSeeker.TimestampSearchResult.targetFoundResult(c + j15);
					}
					// A PCR up to 100000 µs below the target counts as a hit: for target
					// 5,000,000, a PCR of 4,950,000 returns this packet, while 4,850,000 is
					// remembered.
					if (100000L + b > j11) {
						return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(c + i11);
					}
					j14 = b;
					j15 = i11;
				}
				parsableByteArray.setPosition(i12);
				j13 = i12;
			}
			// Only PCRs below the target means the search continues past the last scanned packet.
			return j14 != -9223372036854775807L
					? BinarySearchSeeker.TimestampSearchResult.underestimatedResult(j14, c + j13)
					: BinarySearchSeeker.TimestampSearchResult.NO_TIMESTAMP_IN_RANGE_RESULT;
		}

		@Override
		public void onSeekFinished() {
			this.packetBuffer.reset(Util.EMPTY_BYTE_ARRAY);
		}
	}
}
