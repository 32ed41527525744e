/* Stand-in for the native water quality engine (WQnative) that hec.wqenginecore.WQEngineAdapter loads.
 *
 * It keeps what the adapter hands it (subdomains, boundaries, junctions, constituents, initial and
 * boundary concentrations, hydraulics) and computes each step as a chain of fully mixed cells: a
 * reservoir is one mixed volume, a reach is its cells in series, each cell mixing what flows into it
 * over the water quality time step. Inflow concentrations come from the upstream subdomain, or from
 * the boundary condition (constant or time series; ambient keeps the receiving water's own value).
 * Parameters, met data, dispersion and kinetics are accepted and not modelled. Ids are the adapter's
 * ids; every call reports success or failure through the NativeCallRtnInfo it is given.
 */
#include <jni.h>
#include "hec_wqenginecore_WQEngineAdapter.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, name, ...) JNIEXPORT ret JNICALL Java_hec_wqenginecore_WQEngineAdapter_##name(JNIEnv *env, jobject self, __VA_ARGS__)
#define NSTATES 7

typedef struct { int n; double *v; } Vec;
typedef struct { int kind; double val; Vec ts; } BC;          /* kind: 0 none, 1 constant, 2 ambient, 3 series */
typedef struct { int levels; Vec elevs; } TCD;

typedef struct {
    int used, isRes, nCells, nBc, *bc, nOutletBc, *outletBc, nTcd;
    Vec len, q, area, cellVol, flows, outletFlows;
    double storage, wse;
    double (*es)[2]; int nes;                                  /* elevation, storage */
    double (*ea)[2]; int nea;                                  /* elevation, area */
    double *c, *cStart, *saved[NSTATES];                       /* [cell * ncon + k] */
    TCD *tcd;
} Sub;
typedef struct { int used, type, up, down; double flow; int hasFlow; } Bound;
typedef struct { int used, nb, *b; double *c, *saved[NSTATES]; } Jnct;

static Sub *subs; static int nSubs;
static Bound *bounds; static int nBounds;
static Jnct *jncts; static int nJncts;
static int *subOrder, nOrder;
static int ncon, *conIds;
static BC *bcs; static int nBcs;                               /* [boundId * ncon + k] */
static int unitSystem = 1, stepsPerHydro = 1, computed = 0;
static double wqDeltaT = 3600.;
static char logFile[1024];

/* ---------- helpers ---------- */

static void status(JNIEnv *env, jobject rtn, int id, const char *msg) {
    jclass cls = (*env)->GetObjectClass(env, rtn);
    (*env)->SetIntField(env, rtn, (*env)->GetFieldID(env, cls, "id", "I"), id);
    if (msg) {
        (*env)->SetObjectField(env, rtn, (*env)->GetFieldID(env, cls, "message", "Ljava/lang/String;"),
                               (*env)->NewStringUTF(env, msg));
    }
}
#define OK(rtn) status(env, rtn, 0, NULL)
static int fail(JNIEnv *env, jobject rtn, const char *fmt, int id) {
    char msg[256];
    snprintf(msg, sizeof msg, fmt, id);
    status(env, rtn, 1, msg);
    return 0;
}

static void *grow(void *p, int *n, int need, size_t size) {
    if (need <= *n) return p;
    p = realloc(p, need * size);
    memset((char *) p + *n * size, 0, (need - *n) * size);
    *n = need;
    return p;
}
static Sub *sub(int id) { if (id < 0) return NULL; subs = grow(subs, &nSubs, id + 1, sizeof(Sub)); return &subs[id]; }
static Sub *findSub(int id) { return id >= 0 && id < nSubs && subs[id].used ? &subs[id] : NULL; }
static Bound *bound(int id) { if (id < 0) return NULL; bounds = grow(bounds, &nBounds, id + 1, sizeof(Bound)); return &bounds[id]; }
static Bound *findBound(int id) { return id >= 0 && id < nBounds && bounds[id].used ? &bounds[id] : NULL; }
static Jnct *jnct(int id) { if (id < 0) return NULL; jncts = grow(jncts, &nJncts, id + 1, sizeof(Jnct)); return &jncts[id]; }
static Jnct *findJnct(int id) { return id >= 0 && id < nJncts && jncts[id].used ? &jncts[id] : NULL; }
static int con(int id) { for (int k = 0; k < ncon; k++) if (conIds[k] == id) return k; return -1; }

static void setVec(JNIEnv *env, Vec *v, jdoubleArray a) {
    free(v->v);
    v->n = a ? (*env)->GetArrayLength(env, a) : 0;
    v->v = calloc(v->n ? v->n : 1, sizeof(double));
    if (v->n) (*env)->GetDoubleArrayRegion(env, a, 0, v->n, v->v);
}
static int *intArray(JNIEnv *env, jintArray a, int *n) {
    *n = a ? (*env)->GetArrayLength(env, a) : 0;
    int *p = calloc(*n ? *n : 1, sizeof(int));
    if (*n) (*env)->GetIntArrayRegion(env, a, 0, *n, p);
    return p;
}
static double (*table(JNIEnv *env, jobjectArray a, int *n))[2] {
    *n = a ? (*env)->GetArrayLength(env, a) : 0;
    double (*t)[2] = calloc(*n ? *n : 1, sizeof *t);
    for (int i = 0; i < *n; i++) {
        jdoubleArray row = (*env)->GetObjectArrayElement(env, a, i);
        (*env)->GetDoubleArrayRegion(env, row, 0, 2, t[i]);
    }
    return t;
}
static jdoubleArray result(JNIEnv *env, const double *v, int n) {
    jdoubleArray a = (*env)->NewDoubleArray(env, n);
    (*env)->SetDoubleArrayRegion(env, a, 0, n, v);
    return a;
}
static double interp(double (*t)[2], int n, double x, int from, int to) {
    if (n == 0) return 0.;
    if (x <= t[0][from]) return t[0][to];
    for (int i = 1; i < n; i++) {
        if (x <= t[i][from]) {
            double f = (x - t[i - 1][from]) / (t[i][from] - t[i - 1][from]);
            return t[i - 1][to] + f * (t[i][to] - t[i - 1][to]);
        }
    }
    return t[n - 1][to];
}
static void logLine(const char *fmt, int value) {
    FILE *f = logFile[0] ? fopen(logFile, "a") : NULL;
    if (f) { fprintf(f, fmt, value); fputc('\n', f); fclose(f); }
}

/* Reservoir storage is in acre-feet (English) or 1000 m3 (SI); flows in cfs or m3/s. */
static double volumeOf(double storage) { return storage * (unitSystem == 2 ? 1000. : 43560.); }

static void allocConc(Sub *s) {
    int n = (s->nCells > 0 ? s->nCells : 1) * (ncon > 0 ? ncon : 1);
    s->c = realloc(s->c, n * sizeof(double));
    s->cStart = realloc(s->cStart, n * sizeof(double));
    memset(s->c, 0, n * sizeof(double));
    memset(s->cStart, 0, n * sizeof(double));
    for (int i = 0; i < NSTATES; i++) { free(s->saved[i]); s->saved[i] = NULL; }
}
static void allocJnct(Jnct *j) {
    j->c = realloc(j->c, (ncon > 0 ? ncon : 1) * sizeof(double));
    memset(j->c, 0, (ncon > 0 ? ncon : 1) * sizeof(double));
}
static BC *bc(int boundId, int k) {
    if (boundId < 0 || k < 0) return NULL;
    bcs = grow(bcs, &nBcs, (boundId + 1) * ncon, sizeof(BC));
    return &bcs[boundId * ncon + k];
}
static void setConc(Sub *s, int k, double v) {
    for (int i = 0; i < s->nCells; i++) s->c[i * ncon + k] = v;
}

/* Concentration leaving a subdomain: a reservoir is mixed, a reach leaves from its last cell. */
static double outConc(Sub *s, int k) { return s->c[(s->nCells - 1) * ncon + k]; }

static double boundFlow(Bound *b, int id, Sub *into) {
    if (into && into->isRes) {
        for (int j = 0; j < into->nBc && j < into->flows.n; j++) if (into->bc[j] == id) return into->flows.v[j];
    }
    return b->hasFlow ? b->flow : 0.;
}

static double bcValue(int boundId, int k, int tsIndex, double ambient) {
    BC *v = boundId >= 0 && (boundId + 1) * ncon <= nBcs ? &bcs[boundId * ncon + k] : NULL;
    if (!v || v->kind == 0 || v->kind == 2) return ambient;
    if (v->kind == 1) return v->val;
    if (v->ts.n == 0) return ambient;
    return v->ts.v[tsIndex < v->ts.n ? tsIndex : v->ts.n - 1];
}

static double inConc(int id, int k, int tsIndex, double ambient);

/* A junction's water is the flow-weighted mix of the water entering it: outflows of the subdomains
 * above it and the boundary conditions of the inflows it receives. */
static double jnctConc(Jnct *j, int k, int tsIndex) {
    double qSum = 0., mass = 0., plain = 0.;
    int nPlain = 0;
    for (int i = 0; i < j->nb; i++) {
        Bound *b = findBound(j->b[i]);
        if (!b || !(findSub(b->up) || (b->up < 0 && findSub(b->down)))) continue;
        double c = inConc(j->b[i], k, tsIndex, j->c[k]);
        double q = b->hasFlow ? b->flow : 0.;
        qSum += q; mass += q * c; plain += c; nPlain++;
    }
    if (qSum > 0.) return mass / qSum;
    return nPlain ? plain / nPlain : j->c[k];
}

/* Concentration of the water a boundary carries into its downstream side. */
static double inConc(int id, int k, int tsIndex, double ambient) {
    Bound *b = findBound(id);
    if (!b) return ambient;
    Sub *up = findSub(b->up);
    if (up && up->c) return outConc(up, k);
    return bcValue(id, k, tsIndex, ambient);
}

static void mixReservoir(Sub *s, int tsIndex) {
    double v = volumeOf(s->storage), dt = wqDeltaT;
    for (int k = 0; k < ncon; k++) {
        double c = s->c[k], mass = c * v, vol = v;
        for (int id = 0; id < nBounds; id++) {
            Bound *b = &bounds[id];
            if (!b->used || b->down != (int) (s - subs)) continue;
            double q = boundFlow(b, id, s);
            if (q <= 0.) continue;
            mass += q * dt * inConc(id, k, tsIndex, c);
            vol += q * dt;
        }
        setConc(s, k, vol > 0. ? mass / vol : c);
    }
}

static void mixReach(Sub *s, int tsIndex) {
    int n = s->nCells, self_ = (int) (s - subs);
    double dt = wqDeltaT;
    for (int k = 0; k < ncon; k++) {
        /* Water entering the upstream cell: every boundary into the reach, weighted by its flow. */
        double qSum = 0., mass = 0., plain = 0.;
        int nPlain = 0;
        for (int id = 0; id < nBounds; id++) {
            Bound *b = &bounds[id];
            if (!b->used || b->down != self_) continue;
            double c = inConc(id, k, tsIndex, s->c[k]);
            double q = boundFlow(b, id, s);
            qSum += q; mass += q * c; plain += c; nPlain++;
        }
        double cin = qSum > 0. ? mass / qSum : (nPlain ? plain / nPlain : s->c[k]);
        for (int i = 0; i < n; i++) {
            double q = s->q.n ? s->q.v[i < s->q.n ? i : s->q.n - 1] : qSum;
            double vol;
            if (s->area.n) {
                double a = s->area.v[i < s->area.n ? i : s->area.n - 1];
                if (s->area.n > n && i + 1 < s->area.n) a = 0.5 * (a + s->area.v[i + 1]);
                vol = a * (i < s->len.n ? s->len.v[i] : 0.);
            } else {
                vol = i < s->cellVol.n ? s->cellVol.v[i] : 0.;
            }
            double c = s->c[i * ncon + k];
            if (q < 0.) q = 0.;
            double next = vol + q * dt > 0. ? (c * vol + q * dt * cin) / (vol + q * dt) : cin;
            s->c[i * ncon + k] = next;
            cin = next;
        }
    }
}

/* ---------- set-up ---------- */

FN(void, jniSetLogFilename, jstring name, jint len, jobject rtn) {
    const char *p = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(logFile, sizeof logFile, "%s", p);
    (*env)->ReleaseStringUTFChars(env, name, p);
    OK(rtn);
}
FN(void, jniInit, jint units, jobject rtn) {
    for (int i = 0; i < nSubs; i++) { free(subs[i].c); free(subs[i].cStart); }
    free(subs); free(bounds); free(jncts); free(subOrder); free(conIds); free(bcs);
    subs = NULL; bounds = NULL; jncts = NULL; subOrder = NULL; conIds = NULL; bcs = NULL;
    nSubs = nBounds = nJncts = nOrder = ncon = nBcs = computed = 0;
    unitSystem = units;
    logLine("Water quality engine stand-in initialized, unit system %d", units);
    OK(rtn);
}
FN(void, jniSetFlowComputeType, jint t, jobject rtn) { OK(rtn); }
FN(void, jniSetNumThreads, jint n, jobject rtn) { OK(rtn); }
FN(void, jniSetSolutionOrder, jint n, jobject rtn) { OK(rtn); }
FN(void, jniSetConservationType, jint t, jobject rtn) { OK(rtn); }
FN(void, jniSetWQSubdomainIds, jint n, jintArray ids, jobject rtn) {
    free(subOrder);
    subOrder = intArray(env, ids, &nOrder);
    for (int i = 0; i < nOrder; i++) sub(subOrder[i])->used = 1;
    OK(rtn);
}
FN(void, jniSetSubDomainName, jint id, jstring name, jint len, jobject rtn) {
    if (!findSub(id)) { fail(env, rtn, "Unknown water quality subdomain %d", id); return; }
    OK(rtn);
}
FN(void, jniSetSubDomainGeo, jint id, jint type, jint nCells, jint nFaces, jint nInternal, jobjectArray faceCells,
   jobjectArray cellFaces, jintArray bcidx, jdoubleArray lengths, jobject rtn) {
    Sub *s = findSub(id);
    if (!s) { fail(env, rtn, "Unknown water quality subdomain %d", id); return; }
    if (nCells < 1) { fail(env, rtn, "Subdomain %d has no cells", id); return; }
    s->nCells = nCells;
    free(s->bc);
    s->bc = intArray(env, bcidx, &s->nBc);
    setVec(env, &s->len, lengths);
    allocConc(s);
    OK(rtn);
}
FN(void, jniSetReachRoutingInfo, jint id, jint method, jobject rtn) {
    if (!findSub(id)) { fail(env, rtn, "Unknown water quality subdomain %d", id); return; }
    OK(rtn);
}
FN(void, jniSetResElevStorArea, jint id, jint nes, jobjectArray es, jint nea, jobjectArray ea, jint interp, jobject rtn) {
    Sub *s = findSub(id);
    if (!s) { fail(env, rtn, "Unknown water quality subdomain %d", id); return; }
    s->isRes = 1;
    free(s->es); free(s->ea);
    s->es = table(env, es, &s->nes);
    s->ea = table(env, ea, &s->nea);
    OK(rtn);
}
FN(void, jniSetNumResParentOutletElems, jint id, jint n, jobject rtn) { OK(rtn); }
FN(void, jniSetResOutletData, jint id, jint parent, jint n, jdoubleArray elevs, jdoubleArray areas, jobject rtn) { OK(rtn); }
FN(void, jniSetResOutletBCData, jint id, jint n, jintArray ids, jobject rtn) {
    Sub *s = findSub(id);
    if (!s) { fail(env, rtn, "Unknown water quality subdomain %d", id); return; }
    free(s->outletBc);
    s->outletBc = intArray(env, ids, &s->nOutletBc);
    OK(rtn);
}
FN(void, jniSetNumResTCDs, jint id, jint n, jobject rtn) {
    Sub *s = findSub(id);
    if (!s) { fail(env, rtn, "Unknown water quality subdomain %d", id); return; }
    free(s->tcd);
    s->nTcd = n;
    s->tcd = calloc(n > 0 ? n : 1, sizeof(TCD));
    OK(rtn);
}
static TCD *tcdOf(int id, int tcd) {
    Sub *s = findSub(id);
    return s && tcd >= 0 && tcd < s->nTcd ? &s->tcd[tcd] : NULL;
}
FN(void, jniSetResTCDData, jint id, jint tcd, jintArray outlets, jint levels, jdoubleArray elevs, jbooleanArray rect,
   jdoubleArray ht, jdoubleArray wd, jdoubleArray diam, jdouble bed, jobject rtn) {
    TCD *t = tcdOf(id, tcd);
    if (!t) { fail(env, rtn, "Unknown control device of subdomain %d", id); return; }
    t->levels = levels;
    setVec(env, &t->elevs, elevs);
    OK(rtn);
}
FN(void, jniReallocateResTCDData, jint id, jint tcd, jint n, jdoubleArray elevs, jobject rtn) {
    TCD *t = tcdOf(id, tcd);
    if (!t) { fail(env, rtn, "Unknown control device of subdomain %d", id); return; }
    t->levels = n;
    setVec(env, &t->elevs, elevs);
    OK(rtn);
}
FN(void, jniSetResTCDElev, jint id, jint tcd, jint n, jdoubleArray elevs, jobject rtn) {
    TCD *t = tcdOf(id, tcd);
    if (!t) { fail(env, rtn, "Unknown control device of subdomain %d", id); return; }
    setVec(env, &t->elevs, elevs);
    OK(rtn);
}
FN(void, jniSetShastaTCDInfo, jint id, jint tcd, jintArray a, jintArray b, jintArray c, jintArray d, jobject rtn) { OK(rtn); }
FN(void, jniSetWQSubdomainBoundaryIds, jint n, jintArray ids, jobject rtn) {
    int count, *p = intArray(env, ids, &count);
    for (int i = 0; i < count; i++) bound(p[i])->used = 1;
    free(p);
    OK(rtn);
}
FN(void, jniSetSubDomainBoundaryName, jint id, jstring name, jint len, jobject rtn) {
    if (!findBound(id)) { fail(env, rtn, "Unknown water quality boundary %d", id); return; }
    OK(rtn);
}
FN(void, jniSetSubDomainBoundary, jint id, jint type, jintArray connection, jobject rtn) {
    Bound *b = findBound(id);
    if (!b) { fail(env, rtn, "Unknown water quality boundary %d", id); return; }
    jint c[2];
    (*env)->GetIntArrayRegion(env, connection, 0, 2, c);
    b->type = type; b->up = c[0]; b->down = c[1];
    OK(rtn);
}
FN(void, jniSetDistToResDam, jint id, jdouble d, jobject rtn) { OK(rtn); }
FN(void, jniSetBoundaryInflowDepth, jint id, jdouble d, jobject rtn) { OK(rtn); }
FN(void, jniSetWQSubdomainJunctionIds, jint n, jintArray ids, jobject rtn) {
    int count, *p = intArray(env, ids, &count);
    for (int i = 0; i < count; i++) { Jnct *j = jnct(p[i]); j->used = 1; allocJnct(j); }
    free(p);
    OK(rtn);
}
FN(void, jniSetJunctionName, jint id, jstring name, jint len, jobject rtn) {
    if (!findJnct(id)) { fail(env, rtn, "Unknown water quality junction %d", id); return; }
    OK(rtn);
}
FN(void, jniSetSubDomainJunction, jint id, jint n, jintArray ids, jobject rtn) {
    Jnct *j = findJnct(id);
    if (!j) { fail(env, rtn, "Unknown water quality junction %d", id); return; }
    free(j->b);
    j->b = intArray(env, ids, &j->nb);
    OK(rtn);
}
FN(void, jniSetWQRegionIds, jint n, jintArray ids, jobject rtn) { OK(rtn); }
FN(void, jniSetWQSubdomainRegion, jint id, jint reg, jobject rtn) { OK(rtn); }
FN(void, jniSetRunTimeInfo, jstring start, jstring end, jdouble deltaT, jdouble wqDt, jobject rtn) {
    if (wqDt <= 0. || deltaT <= 0.) { fail(env, rtn, "Invalid water quality time step %d", (int) wqDt); return; }
    wqDeltaT = wqDt;
    stepsPerHydro = (int) (deltaT / wqDt + 0.5);
    if (stepsPerHydro < 1) stepsPerHydro = 1;
    OK(rtn);
}
FN(void, jniSetParamFilePath, jstring lib, jint libLen, jstring path, jint pathLen, jobject rtn) { OK(rtn); }
FN(void, jniSetPathwaysTemperature, jboolean b, jobject rtn) { OK(rtn); }
FN(void, jniSetPathwaysGC, jboolean b, jobject rtn) { OK(rtn); }
FN(void, jniSetPathwaysNSM1, jboolean b, jobject rtn) { OK(rtn); }
FN(void, jniSetDerivedVars, jboolean b, jobject rtn) { OK(rtn); }
FN(void, jniSetWQConstituentInfo, jint n, jintArray ids, jobject rtn) {
    free(conIds);
    conIds = intArray(env, ids, &ncon);
    if (ncon < 1) { fail(env, rtn, "No water quality constituents (%d)", ncon); return; }
    for (int i = 0; i < nSubs; i++) if (subs[i].used && subs[i].nCells > 0) allocConc(&subs[i]);
    for (int i = 0; i < nJncts; i++) if (jncts[i].used) allocJnct(&jncts[i]);
    free(bcs); bcs = NULL; nBcs = 0;
    OK(rtn);
}
FN(void, jniSetWQParameterValuesReal, jint id, jint n, jdoubleArray v, jdoubleArray t, jobject rtn) { OK(rtn); }
FN(void, jniSetWQParameterValuesRealSingleRegion, jint id, jint reg, jdouble v, jdouble t, jobject rtn) { OK(rtn); }
FN(void, jniSetWQParameterValuesInteger, jint id, jint n, jintArray v, jobject rtn) { OK(rtn); }
FN(jint, jniGetNumberWQPathways, jobject rtn) { OK(rtn); return 0; }
FN(jint, jniGetNumberWQDerivedVars, jobject rtn) { OK(rtn); return 0; }
FN(jstring, jniGetPathwayName, jint i, jint len, jobject rtn) { fail(env, rtn, "No pathway %d", i); return NULL; }
FN(jstring, jniGetDerivedVarName, jint i, jint len, jobject rtn) { fail(env, rtn, "No derived variable %d", i); return NULL; }
FN(jstring, jniGetPathwayUnits, jint i, jint len, jobject rtn) { fail(env, rtn, "No pathway %d", i); return NULL; }
FN(jstring, jniGetDerivedVarUnits, jint i, jint len, jobject rtn) { fail(env, rtn, "No derived variable %d", i); return NULL; }
FN(void, jniSetLightFieldParams, jobject rtn) { OK(rtn); }
FN(void, jniSetMetStationIds, jint n, jintArray ids, jobject rtn) { OK(rtn); }
FN(void, jniSetMetStationName, jint id, jstring name, jint len, jobject rtn) { OK(rtn); }
FN(void, jniSetWQSubdomainMetStation, jint sd, jint ms, jobject rtn) { OK(rtn); }
FN(void, jniSetMetDataTimeSeries, jint ms, jint var, jint n, jdoubleArray v, jint type, jobject rtn) { OK(rtn); }
FN(void, jniSetMetDataConstant, jint ms, jint var, jdouble v, jobject rtn) { OK(rtn); }
FN(void, jniSetICInterpMethod, jint type, jint method, jobject rtn) { OK(rtn); }

/* Fully mixed, so a reservoir starts from the mean of its profile. */
FN(void, jniSetICReservoir, jint id, jint cid, jint n, jdoubleArray elevs, jdoubleArray values, jboolean isDepth, jobject rtn) {
    Sub *s = findSub(id);
    int k = con(cid);
    if (!s || !s->c) { fail(env, rtn, "Unknown water quality reservoir %d", id); return; }
    if (k < 0) { fail(env, rtn, "Unknown water quality constituent %d", cid); return; }
    Vec v = {0, NULL};
    setVec(env, &v, values);
    double sum = 0.;
    for (int i = 0; i < v.n; i++) sum += v.v[i];
    if (v.n) setConc(s, k, sum / v.n);
    free(v.v);
    OK(rtn);
}
/* Values at boundaries: a reach starts from the mean of those at its ends, a junction from its boundaries'. */
FN(void, jniSetICReaches, jint cid, jint n, jintArray ids, jdoubleArray values, jobject rtn) {
    int k = con(cid), count, *p = intArray(env, ids, &count);
    if (k < 0) { free(p); fail(env, rtn, "Unknown water quality constituent %d", cid); return; }
    Vec v = {0, NULL};
    setVec(env, &v, values);
    for (int s = 0; s < nSubs; s++) {
        if (!subs[s].used || subs[s].isRes || !subs[s].c) continue;
        double sum = 0.; int m = 0;
        for (int i = 0; i < count && i < v.n; i++) {
            Bound *b = findBound(p[i]);
            if (b && (b->up == s || b->down == s)) { sum += v.v[i]; m++; }
        }
        if (m) setConc(&subs[s], k, sum / m);
    }
    for (int j = 0; j < nJncts; j++) {
        if (!jncts[j].used) continue;
        double sum = 0.; int m = 0;
        for (int i = 0; i < count && i < v.n; i++)
            for (int b = 0; b < jncts[j].nb; b++) if (jncts[j].b[b] == p[i]) { sum += v.v[i]; m++; }
        if (m) jncts[j].c[k] = sum / m;
    }
    free(p); free(v.v);
    OK(rtn);
}
FN(void, jniSetICReach, jint id, jint cid, jdouble val, jobject rtn) {
    Sub *s = findSub(id);
    int k = con(cid);
    if (!s || !s->c || k < 0) { fail(env, rtn, "Unknown water quality reach or constituent for %d", id); return; }
    setConc(s, k, val);
    OK(rtn);
}
FN(void, jniSetICJunction, jint id, jint cid, jdouble val, jobject rtn) {
    Jnct *j = findJnct(id);
    int k = con(cid);
    if (!j || k < 0) { fail(env, rtn, "Unknown water quality junction or constituent for %d", id); return; }
    j->c[k] = val;
    OK(rtn);
}
static BC *bcFor(JNIEnv *env, jobject rtn, int id, int cid) {
    if (!findBound(id)) { fail(env, rtn, "Unknown water quality boundary %d", id); return NULL; }
    if (con(cid) < 0) { fail(env, rtn, "Unknown water quality constituent %d", cid); return NULL; }
    return bc(id, con(cid));
}
FN(void, jniSetBoundaryConcConstant, jint id, jint cid, jdouble val, jobject rtn) {
    BC *v = bcFor(env, rtn, id, cid);
    if (!v) return;
    v->kind = 1; v->val = val;
    OK(rtn);
}
FN(void, jniSetBoundaryConcAmbient, jint id, jint cid, jint option, jobject rtn) {
    BC *v = bcFor(env, rtn, id, cid);
    if (!v) return;
    v->kind = 2;
    OK(rtn);
}
FN(void, jniSetBoundaryConcTS, jint id, jint cid, jint n, jdoubleArray values, jint type, jobject rtn) {
    BC *v = bcFor(env, rtn, id, cid);
    if (!v) return;
    if (n < 1) { fail(env, rtn, "Empty boundary concentration series for boundary %d", id); return; }
    v->kind = 3;
    setVec(env, &v->ts, values);
    OK(rtn);
}
FN(void, jniSetResVertMixingMethod, jint id, jint m, jobject rtn) { OK(rtn); }
FN(void, jniSetDispersionStabilityParameters, jint id, jdouble a, jdouble b, jdouble c, jobject rtn) { OK(rtn); }
FN(void, jniSetDispersionWindParameters, jint id, jdouble a, jdouble b, jdouble c, jdouble d, jobject rtn) { OK(rtn); }
FN(void, jniSetDispersionMAParameters, jint id, jdouble a, jdouble b, jdouble c, jdouble d, jobject rtn) { OK(rtn); }
FN(void, jniSetResEntrainment, jint id, jdouble a, jdouble b, jdouble c, jdouble d, jobject rtn) { OK(rtn); }
FN(void, jniSetResMaxInflowEnvelopeHeight, jint id, jdouble h, jobject rtn) { OK(rtn); }
FN(void, jniSetResMaxOutflowEnvelopeHeight, jint id, jdouble h, jobject rtn) { OK(rtn); }
FN(void, jniSetResMixLayerTolerance, jint id, jdouble t, jobject rtn) { OK(rtn); }
FN(void, jniSetReachDispersionCoefs, jint id, jdouble up, jdouble down, jobject rtn) { OK(rtn); }
FN(void, jniSetMassInjectionIds, jint n, jintArray ids, jobject rtn) { OK(rtn); }
FN(void, jniSetMIGeometryReach, jint mi, jint sd, jboolean dist, jint cell, jobject rtn) { OK(rtn); }
FN(void, jniSetMIGeometryReservoir, jint mi, jint sd, jboolean isDepth, jdouble d, jobject rtn) { OK(rtn); }
FN(void, jniSetMIGeometryJnct, jint mi, jint j, jobject rtn) { OK(rtn); }
FN(void, jniSetMassInjectionConstitIds, jint mi, jint n, jintArray ids, jobject rtn) { OK(rtn); }
FN(void, jniSetMIConcConstant, jint mi, jint cid, jdouble v, jobject rtn) { OK(rtn); }
FN(void, jniSetMIConcTS, jint mi, jint cid, jint n, jdoubleArray v, jint type, jobject rtn) { OK(rtn); }
FN(void, jniInitializeMassInjections, jobject rtn) { OK(rtn); }
FN(void, jniFinalizeInitialization, jobject rtn) {
    if (ncon < 1) { fail(env, rtn, "No water quality constituents (%d)", ncon); return; }
    for (int i = 0; i < nOrder; i++) {
        if (!findSub(subOrder[i])->c) { fail(env, rtn, "Subdomain %d has no geometry", subOrder[i]); return; }
    }
    logLine("Initialization complete, %d subdomains", nOrder);
    OK(rtn);
}

/* ---------- compute ---------- */

FN(void, jniComputeStep, jint hydroStep, jint wqStep, jobject rtn) {
    if (ncon < 1 || nOrder < 1) { fail(env, rtn, "Water quality engine not initialized (%d)", hydroStep); return; }
    int tsIndex = hydroStep * stepsPerHydro + wqStep + 1;
    for (int i = 0; i < nOrder; i++) {
        Sub *s = findSub(subOrder[i]);
        memcpy(s->cStart, s->c, s->nCells * ncon * sizeof(double));
        if (s->isRes) mixReservoir(s, tsIndex); else mixReach(s, tsIndex);
    }
    for (int j = 0; j < nJncts; j++)
        if (jncts[j].used) for (int k = 0; k < ncon; k++) jncts[j].c[k] = jnctConc(&jncts[j], k, tsIndex);
    computed++;
    OK(rtn);
}
FN(jdoubleArray, jniComputeTCDFlows, jint id, jint tcd, jint cid, jint n, jdoubleArray minFlow, jdoubleArray maxFlow,
   jdouble total, jdouble target, jobject rtn) {
    /* Takes each inlet's minimum, then fills inlets up to their maximum in order until the total is met. */
    Vec lo = {0, NULL}, hi = {0, NULL};
    setVec(env, &lo, minFlow);
    setVec(env, &hi, maxFlow);
    double *f = calloc(n > 0 ? n : 1, sizeof(double)), left = total;
    for (int i = 0; i < n && i < lo.n; i++) { f[i] = lo.v[i]; left -= f[i]; }
    for (int i = 0; i < n && i < hi.n && left > 0.; i++) {
        double add = hi.v[i] - f[i] < left ? hi.v[i] - f[i] : left;
        if (add > 0.) { f[i] += add; left -= add; }
    }
    jdoubleArray a = result(env, f, n);
    free(f); free(lo.v); free(hi.v);
    OK(rtn);
    return a;
}
FN(void, jniSaveState, jint state, jobject rtn) {
    if (state < 0 || state >= NSTATES) { fail(env, rtn, "Unknown state slot %d", state); return; }
    for (int i = 0; i < nSubs; i++) {
        Sub *s = &subs[i];
        if (!s->used || !s->c) continue;
        size_t size = s->nCells * ncon * sizeof(double);
        s->saved[state] = realloc(s->saved[state], size);
        memcpy(s->saved[state], s->c, size);
    }
    for (int j = 0; j < nJncts; j++) {
        if (!jncts[j].used) continue;
        jncts[j].saved[state] = realloc(jncts[j].saved[state], ncon * sizeof(double));
        memcpy(jncts[j].saved[state], jncts[j].c, ncon * sizeof(double));
    }
    OK(rtn);
}
FN(void, jniRestoreState, jint state, jobject rtn) {
    if (state < 0 || state >= NSTATES) { fail(env, rtn, "Unknown state slot %d", state); return; }
    for (int i = 0; i < nSubs; i++) {
        Sub *s = &subs[i];
        if (s->used && s->c && s->saved[state]) memcpy(s->c, s->saved[state], s->nCells * ncon * sizeof(double));
    }
    for (int j = 0; j < nJncts; j++)
        if (jncts[j].used && jncts[j].saved[state]) memcpy(jncts[j].c, jncts[j].saved[state], ncon * sizeof(double));
    OK(rtn);
}
FN(void, jniUpdateTimeOffset, jint offset, jobject rtn) { OK(rtn); }
FN(void, jniUpdateReachHydro, jint id, jint n, jdoubleArray flow, jdoubleArray area, jdoubleArray width, jint type, jobject rtn) {
    Sub *s = findSub(id);
    if (!s) { fail(env, rtn, "Unknown water quality reach %d", id); return; }
    setVec(env, &s->q, flow);
    setVec(env, &s->area, area);
    OK(rtn);
}
FN(void, jniUpdateResHydro, jint id, jdouble storage, jdouble seepage, jdouble evap, jint nf, jdoubleArray flows,
   jint no, jdoubleArray outlets, jint nt, jdoubleArray tcd, jint type, jobject rtn) {
    Sub *s = findSub(id);
    if (!s || !s->isRes) { fail(env, rtn, "Unknown water quality reservoir %d", id); return; }
    s->storage = storage;
    s->wse = interp(s->es, s->nes, storage, 1, 0);
    setVec(env, &s->flows, flows);
    setVec(env, &s->outletFlows, outlets);
    OK(rtn);
}
FN(void, jniUpdateBoundaryFlow, jint id, jdouble flow, jint type, jobject rtn) {
    Bound *b = findBound(id);
    if (!b) { fail(env, rtn, "Unknown water quality boundary %d", id); return; }
    b->flow = flow; b->hasFlow = 1;
    OK(rtn);
}
FN(void, jniSetInitialCellVolumes, jobject rtn) { OK(rtn); }
FN(void, jniSetInitialCellVolumesReach, jint id, jint n, jdoubleArray vols, jobject rtn) {
    Sub *s = findSub(id);
    if (!s) { fail(env, rtn, "Unknown water quality reach %d", id); return; }
    setVec(env, &s->cellVol, vols);
    OK(rtn);
}
FN(void, jniFinalizeCompute, jobject rtn) {
    logLine("Compute finished after %d water quality steps", computed);
    OK(rtn);
}
FN(void, jniSetWQConstituentValAll, jint cid, jdouble val, jobject rtn) {
    int k = con(cid);
    if (k < 0) { fail(env, rtn, "Unknown water quality constituent %d", cid); return; }
    for (int i = 0; i < nSubs; i++) if (subs[i].used && subs[i].c) setConc(&subs[i], k, val);
    OK(rtn);
}
FN(void, jniSetWQConstituentValSubDomain, jint cid, jint id, jdouble val, jobject rtn) {
    Sub *s = findSub(id);
    int k = con(cid);
    if (!s || !s->c || k < 0) { fail(env, rtn, "Unknown water quality subdomain or constituent for %d", id); return; }
    setConc(s, k, val);
    OK(rtn);
}
FN(void, jniSetWQConstituentValCell, jint cid, jint id, jint cell, jdouble val, jobject rtn) {
    Sub *s = findSub(id);
    int k = con(cid);
    if (!s || !s->c || k < 0 || cell < 0 || cell >= s->nCells) { fail(env, rtn, "Unknown water quality cell of %d", id); return; }
    s->c[cell * ncon + k] = val;
    OK(rtn);
}
FN(void, jniSetMinDz, jint id, jdouble dz, jobject rtn) { OK(rtn); }
FN(void, jniSetBoundaryTempSource, jint id, jdouble val, jobject rtn) { OK(rtn); }

/* ---------- results ---------- */

static Sub *resultSub(JNIEnv *env, jobject rtn, int id, int cid, int *k) {
    Sub *s = findSub(id);
    *k = con(cid);
    if (!s || !s->c) { fail(env, rtn, "Unknown water quality subdomain %d", id); return NULL; }
    if (*k < 0) { fail(env, rtn, "Unknown water quality constituent %d", cid); return NULL; }
    return s;
}
FN(jdoubleArray, jniGetWQConstituentVal, jint id, jint cid, jint flag, jint n, jobject rtn) {
    int k;
    Sub *s = resultSub(env, rtn, id, cid, &k);
    if (!s) return NULL;
    double *c = flag == 1 ? s->cStart : s->c, *v = calloc(n > 0 ? n : 1, sizeof(double));
    for (int i = 0; i < n; i++) v[i] = c[(i < s->nCells ? i : s->nCells - 1) * ncon + k];
    jdoubleArray a = result(env, v, n);
    free(v);
    OK(rtn);
    return a;
}
FN(jdoubleArray, jniGetWQPathwayVal, jint id, jint p, jint n, jobject rtn) { fail(env, rtn, "No pathway %d", p); return NULL; }
FN(jdoubleArray, jniGetWQDerivedVarVal, jint id, jint p, jint n, jobject rtn) { fail(env, rtn, "No derived variable %d", p); return NULL; }
FN(jdouble, jniGetWQConstituentValAtJnct, jint id, jint cid, jobject rtn) {
    Jnct *j = findJnct(id);
    int k = con(cid);
    if (!j || k < 0) { fail(env, rtn, "Unknown water quality junction or constituent for %d", id); return -9999.; }
    OK(rtn);
    return j->c[k];
}
FN(jdouble, jniGetWQConstituentValAtReach, jint id, jint cid, jobject rtn) {
    int k;
    Sub *s = resultSub(env, rtn, id, cid, &k);
    if (!s) return -9999.;
    double sum = 0.;
    for (int i = 0; i < s->nCells; i++) sum += s->c[i * ncon + k];
    OK(rtn);
    return sum / s->nCells;
}
FN(jdouble, jniGetWQConstituentValAtReachEnd, jint id, jint cid, jobject rtn) {
    int k;
    Sub *s = resultSub(env, rtn, id, cid, &k);
    if (!s) return -9999.;
    OK(rtn);
    return outConc(s, k);
}
FN(jdouble, jniGetWQConstituentValAtBoundary, jint id, jint cid, jobject rtn) {
    Bound *b = findBound(id);
    int k = con(cid);
    if (!b || k < 0) { fail(env, rtn, "Unknown water quality boundary or constituent for %d", id); return -9999.; }
    Sub *down = findSub(b->down);
    OK(rtn);
    return inConc(id, k, computed, down && down->c ? down->c[k] : -9999.);
}
FN(jdoubleArray, jniGetWQConstituentValOutlets, jint id, jint cid, jint n, jobject rtn) {
    int k;
    Sub *s = resultSub(env, rtn, id, cid, &k);
    if (!s) return NULL;
    double *v = calloc(n > 0 ? n : 1, sizeof(double));
    for (int i = 0; i < n; i++) v[i] = outConc(s, k);
    jdoubleArray a = result(env, v, n);
    free(v);
    OK(rtn);
    return a;
}
FN(jdoubleArray, jniGetWQConstituentValTCDInlets, jint id, jint cid, jint tcd, jint n, jobject rtn) {
    return Java_hec_wqenginecore_WQEngineAdapter_jniGetWQConstituentValOutlets(env, self, id, cid, n, rtn);
}
FN(jdouble, jniGetWQConstituentValTCDOptimized, jint id, jint tcd, jobject rtn) {
    Sub *s = findSub(id);
    if (!s || !s->c || !tcdOf(id, tcd)) { fail(env, rtn, "Unknown control device of subdomain %d", id); return -9999.; }
    OK(rtn);
    return outConc(s, 0);
}
FN(jdouble, jniGetWQConstituentValFlowElev, jint id, jint cid, jdouble flow, jdouble elev, jobject rtn) {
    int k;
    Sub *s = resultSub(env, rtn, id, cid, &k);
    if (!s) return -9999.;
    OK(rtn);
    return outConc(s, k);
}
/* Hydraulic results: cell volume, flow, inflow, outflow, velocity, water surface elevation, surface area. */
FN(jdoubleArray, jniGetHydroVal, jint id, jint type, jint flag, jint n, jobject rtn) {
    Sub *s = findSub(id);
    if (!s) { fail(env, rtn, "Unknown water quality subdomain %d", id); return NULL; }
    double *v = calloc(n > 0 ? n : 1, sizeof(double)), in = 0., out = 0.;
    for (int j = 0; j < s->nBc && j < s->flows.n; j++) {
        Bound *b = findBound(s->bc[j]);
        if (b && b->down == id) in += s->flows.v[j]; else out += s->flows.v[j];
    }
    for (int i = 0; i < n; i++) {
        double q = s->q.n ? s->q.v[i < s->q.n ? i : s->q.n - 1] : 0.;
        double a = s->area.n ? s->area.v[i < s->area.n ? i : s->area.n - 1] : 0.;
        switch (type) {
        case -1: v[i] = s->isRes ? volumeOf(s->storage) / (s->nCells ? s->nCells : 1)
                                 : a * (i < s->len.n ? s->len.v[i] : 0.); break;
        case -2: v[i] = q; break;
        case -3: v[i] = i == n - 1 ? in : 0.; break;
        case -4: v[i] = i == n - 1 ? out : 0.; break;
        case -5: v[i] = a > 0. ? q / a : 0.; break;
        case -8: v[i] = s->wse; break;
        case -9: v[i] = interp(s->ea, s->nea, s->wse, 0, 1); break;
        default: break;
        }
    }
    jdoubleArray arr = result(env, v, n);
    free(v);
    OK(rtn);
    return arr;
}
FN(jint, jniGetNumTCDInletLevels, jint id, jint tcd, jobject rtn) {
    TCD *t = tcdOf(id, tcd);
    if (!t) { fail(env, rtn, "Unknown control device of subdomain %d", id); return 0; }
    OK(rtn);
    return t->levels;
}
FN(jdoubleArray, jniGetTCDInletElevs, jint id, jint tcd, jint n, jobject rtn) {
    TCD *t = tcdOf(id, tcd);
    if (!t) { fail(env, rtn, "Unknown control device of subdomain %d", id); return NULL; }
    double *v = calloc(n > 0 ? n : 1, sizeof(double));
    for (int i = 0; i < n && i < t->elevs.n; i++) v[i] = t->elevs.v[i];
    jdoubleArray a = result(env, v, n);
    free(v);
    OK(rtn);
    return a;
}
JNIEXPORT jstring JNICALL Java_hec_wqenginecore_WQEngineAdapter_jniGetVersionNum(JNIEnv *env, jobject self, jobject rtn) {
    OK(rtn);
    return (*env)->NewStringUTF(env, "WQnative stand-in 1.0");
}
FN(void, jniSetResThermalMixing, jboolean b, jobject rtn) { OK(rtn); }
