/*
 * musictrans64: the DSP library behind lorrevel.musictrans.NativeInterface. One global state:
 * channel removal, voice removal, ten-band equalizer, preamp, volume, clipping, peak level, a
 * decimated mono copy for the semitone spectrum, and the DEMO limit of six minutes of audio.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define PI 3.14159265358979323846
#define MAXCH 8
#define BANDS 10
#define NOTES 72
#define RING 4096
#define TRIAL_SECONDS 360.0
#define EQ_Q 1.41
#define FN(name) JNIEXPORT void JNICALL Java_lorrevel_musictrans_NativeInterface_##name

typedef struct { double b0, b1, b2, a1, a2; } Coef;
typedef struct { double z1, z2; } State;

static const double bandHz[BANDS] = { 30, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 15000 };

static int rate = 44100, channels = 2, down = 4;

/* Settings; dspInit keeps them. */
static int vrOn, eqOn;
static double vrAmount = 1, preamp = 1, panStep = 1;
static double vrA[3] = { 1, 0, 0 }, vrB[3] = { 1, 0, 0 };
static int vrCentre;
static float bandDb[BANDS];
/* Mix gains LL, LR, RL, RR: L' = LL*L + LR*R, R' = RL*L + RR*R; pan fades linearly to panTarget. */
static double panTarget[4] = { 1, 0, 0, 1 };

/* Derived coefficients and running state; dspInit resets the state. */
static Coef vr, eq[BANDS];
static State vrState, eqState[BANDS][MAXCH];
static double pan[4] = { 1, 0, 0, 1 };
static volatile int peak;
static float ring[RING];
static volatile int ringPos;
static double decimSum;
static int decimCount;

/* DEMO limit: seconds of audio processed in this process, and whether a license was set. */
static double elapsed;
static volatile int licensed;

/* |H(e^jw)| of a second-order filter. */
static double gainAt(const double *b, const double *a, double w)
{
	double nr = b[0] + b[1] * cos(w) + b[2] * cos(2 * w), ni = -b[1] * sin(w) - b[2] * sin(2 * w);
	double dr = a[0] + a[1] * cos(w) + a[2] * cos(2 * w), di = -a[1] * sin(w) - a[2] * sin(2 * w);
	return sqrt((nr * nr + ni * ni) / (dr * dr + di * di));
}

/* Computes the voice-removal band-pass (unity gain at its centre) and the EQ peaking filters. */
static void setup(void)
{
	double s = 1 / (gainAt(vrB, vrA, 2 * PI * vrCentre / rate) * vrA[0]);
	Coef flat = { 1, 0, 0, 0, 0 };
	int i;

	vr.b0 = vrB[0] * s;
	vr.b1 = vrB[1] * s;
	vr.b2 = vrB[2] * s;
	vr.a1 = vrA[1] / vrA[0];
	vr.a2 = vrA[2] / vrA[0];
	for (i = 0; i < BANDS; i++) {
		double A = pow(10, bandDb[i] / 40.0), w = 2 * PI * bandHz[i] / rate;
		double al = sin(w) / (2 * EQ_Q), a0 = 1 + al / A;

		eq[i] = flat;
		if (bandDb[i] != 0 && bandHz[i] < rate / 2.0) {
			eq[i].b0 = (1 + al * A) / a0;
			eq[i].b1 = eq[i].a1 = -2 * cos(w) / a0;
			eq[i].b2 = (1 - al * A) / a0;
			eq[i].a2 = (1 - al / A) / a0;
		}
	}
}

static double biquad(const Coef *c, State *s, double x)
{
	double y = c->b0 * x + s->z1;

	s->z1 = c->b1 * x - c->a1 * y + s->z2;
	s->z2 = c->b2 * x - c->a2 * y;
	return y;
}

/* Sets decaying filter states to zero so that long silences do not run on denormal numbers. */
static void flush(State *s)
{
	if (fabs(s->z1) < 1e-20 && fabs(s->z2) < 1e-20)
		s->z1 = s->z2 = 0;
}

FN(dspInit)(JNIEnv *env, jclass cls, jint frequency, jint nChannels, jint maxBlockSize, jint downsampling)
{
	rate = frequency;
	channels = nChannels;
	down = downsampling;
	memset(&vrState, 0, sizeof vrState);
	memset(eqState, 0, sizeof eqState);
	memcpy(pan, panTarget, sizeof pan);
	memset(ring, 0, sizeof ring);
	ringPos = 0;
	decimSum = 0;
	decimCount = 0;
	peak = 0;
	setup();
}

FN(dspProcess)(JNIEnv *env, jclass cls, jshortArray data, jint off, jint len, jfloat volume)
{
	jshort *p = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
	int ch = channels, frames = len / ch, f, c, b, k, pk = 0;
	double gain = preamp * volume, left = (TRIAL_SECONDS - elapsed) * rate;
	/* Frames from this index on are past the DEMO limit. */
	int audible = licensed || left >= frames ? frames : left <= 0 ? 0 : (int) ceil(left);
	jshort *s = p + off;

	elapsed += (double) frames / rate;
	for (f = 0; f < frames; f++, s += ch) {
		double x[MAXCH], mono = 0;

		for (c = 0; c < ch; c++)
			x[c] = s[c];
		if (ch >= 2) {
			double l = x[0], r = x[1];

			for (k = 0; k < 4; k++)
				pan[k] += fmax(-panStep, fmin(panStep, panTarget[k] - pan[k]));
			x[0] = pan[0] * l + pan[1] * r;
			x[1] = pan[2] * l + pan[3] * r;
			if (vrOn) {
				double m = vrAmount * biquad(&vr, &vrState, (x[0] + x[1]) / 2);

				x[0] -= m;
				x[1] -= m;
			}
		}
		for (c = 0; c < ch; c++) {
			double v = x[c];

			if (eqOn)
				for (b = 0; b < BANDS; b++)
					v = biquad(&eq[b], &eqState[b][c], v);
			v = f < audible ? v * gain : 0;
			v = v > 32767 ? 32767 : v < -32768 ? -32768 : v;
			s[c] = (jshort) lrint(v);
			if (abs(s[c]) > pk)
				pk = abs(s[c]);
			mono += s[c];
		}
		decimSum += mono / ch;
		if (++decimCount >= down) {
			ring[ringPos] = (float) (decimSum / decimCount);
			ringPos = (ringPos + 1) % RING;
			decimSum = 0;
			decimCount = 0;
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, data, p, 0);
	if (pk > peak)
		peak = pk;
	flush(&vrState);
	for (b = 0; b < BANDS; b++)
		for (c = 0; c < ch; c++)
			flush(&eqState[b][c]);
}

FN(dspVoiceRemovalEnable)(JNIEnv *env, jclass cls, jint enable)
{
	vrOn = enable;
}

FN(dspVoiceRemovalAmount)(JNIEnv *env, jclass cls, jfloat amount)
{
	vrAmount = amount;
}

FN(dspVoiceRemovalFilter)(JNIEnv *env, jclass cls, jdoubleArray a, jdoubleArray b, jint filterOrder, jint center)
{
	int n = filterOrder < 2 ? filterOrder + 1 : 3;

	memset(vrA, 0, sizeof vrA);
	memset(vrB, 0, sizeof vrB);
	(*env)->GetDoubleArrayRegion(env, a, 0, n, vrA);
	(*env)->GetDoubleArrayRegion(env, b, 0, n, vrB);
	vrCentre = center;
	setup();
}

FN(dspPanning)(JNIEnv *env, jclass cls, jboolean removeLeft, jboolean removeRight, jint frequency)
{
	panTarget[0] = !removeLeft;
	panTarget[1] = removeLeft != 0;
	panTarget[2] = removeRight != 0;
	panTarget[3] = !removeRight;
	panStep = 1 / (0.01 * frequency);
}

FN(dspEQSetBands)(JNIEnv *env, jclass cls, jfloatArray bandLevels)
{
	(*env)->GetFloatArrayRegion(env, bandLevels, 0, BANDS, bandDb);
	setup();
}

FN(dspEQEnable)(JNIEnv *env, jclass cls, jint enable)
{
	eqOn = enable;
}

/* 72 semitone levels C2..B7 (index 33 = A4 = refHz), Goertzel over the Hann-windowed ring. */
FN(dspGetSpectrum)(JNIEnv *env, jclass cls, jfloatArray spectrum, jint refHz)
{
	static float x[RING];
	float level[NOTES];
	double fs = (double) rate / down, max = 0;
	int start = ringPos, i, n;

	for (n = 0; n < RING; n++)
		x[n] = ring[(start + n) % RING] * (0.5 - 0.5 * cos(2 * PI * n / (RING - 1)));
	for (i = 0; i < NOTES; i++) {
		double f = refHz * pow(2, (i - 33) / 12.0), k = 2 * cos(2 * PI * f / fs), s1 = 0, s2 = 0;

		if (f < fs / 2)
			for (n = 0; n < RING; n++) {
				double s0 = x[n] + k * s1 - s2;

				s2 = s1;
				s1 = s0;
			}
		level[i] = (float) sqrt(fmax(0, s1 * s1 + s2 * s2 - k * s1 * s2));
		max = fmax(max, level[i]);
	}
	for (i = 0; i < NOTES; i++)
		level[i] = max > 0 ? (float) (level[i] / max) : 0;
	(*env)->SetFloatArrayRegion(env, spectrum, 0, NOTES, level);
}

JNIEXPORT jfloat JNICALL Java_lorrevel_musictrans_NativeInterface_dspGetMaxLevel(JNIEnv *env, jclass cls)
{
	int p = peak;

	peak = 0;
	return p / 32768.0f;
}

FN(dspSetPreamp)(JNIEnv *env, jclass cls, jfloat value)
{
	preamp = value;
}

FN(licSetCustomLicenseInfo)(JNIEnv *env, jclass cls, jstring groupId, jlong keyCode, jstring hash)
{
	licensed = 1;
}
